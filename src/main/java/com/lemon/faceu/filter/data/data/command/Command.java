package com.lemon.faceu.filter.data.data.command;

/**
 * An operation on the filter data.
 *
 * @param <T>
 *            the type returned by {@link #run()}
 */
public interface Command<T> {
    /**
     * Performs the operation; the commands here that return Void always give null.
     */
    T run();

    /**
     * Every command in this package returns false here.
     */
    boolean isAsync();
}
