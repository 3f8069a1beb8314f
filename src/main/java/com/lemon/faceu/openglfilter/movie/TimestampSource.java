/*
 * Supplies one long timestamp on demand; implementations define its unit.
 */
package com.lemon.faceu.openglfilter.movie;

public interface TimestampSource {

    long getTimestamp();
}
