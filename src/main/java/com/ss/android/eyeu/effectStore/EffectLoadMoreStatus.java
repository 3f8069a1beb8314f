/*
 * Holds the paging state that several views share and change in place.
 */
package com.ss.android.eyeu.effectStore;

public class EffectLoadMoreStatus {

    public Status status = Status.idle;

    public enum Status {
        idle, loading, error, over
    }
}
