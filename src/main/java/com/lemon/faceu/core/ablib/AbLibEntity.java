package com.lemon.faceu.core.ablib;

/**
 * One group of AB values. An implementing class carries {@link AbLabEntitySymbol} with its name.
 */
public interface AbLibEntity {
    /** The storage key, the same as the class's {@link AbLabEntitySymbol#abLibName()}. */
    String getKey();
}
