package com.lemon.faceu.filter.data.data;

/**
 * Creates its object on the first get() and hands the same one out afterwards.
 */
abstract class SingletonHolder<T> {
    private volatile T instance;

    protected abstract Object create();

    @SuppressWarnings("unchecked")
    public final T get() {
        if (instance == null) {
            synchronized (this) {
                if (instance == null) {
                    instance = (T) create();
                }
            }
        }
        return instance;
    }
}
