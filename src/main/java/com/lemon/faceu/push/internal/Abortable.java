/*
 * Declares one no-argument abort() method for work that can be stopped.
 */
package com.lemon.faceu.push.internal;

public interface Abortable {
    void abort();
}
