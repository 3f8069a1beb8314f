/*
 * Receives the vid string carried by a response's clientABVid field.
 */
package com.lemon.faceu.core.ablib;

public interface AbVidReporter {
    void reportVid(String vid);
}
