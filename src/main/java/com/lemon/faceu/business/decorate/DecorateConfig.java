/*
 * Holds one mutable static display mode value, which starts at 1.
 */
package com.lemon.faceu.business.decorate;

public class DecorateConfig {
    public static int displayMode = 1;
}
