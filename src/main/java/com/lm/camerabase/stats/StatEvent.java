package com.lm.camerabase.stats;

import java.util.Arrays;

/**
 * One statistics event of the camera core: a type code and its values.
 */
public class StatEvent {
    public final int type;
    public final int[] values;

    private StatEvent(int type, int[] values) {
        this.type = type;
        this.values = values;
    }

    public static StatEvent ofType(int type) {
        return new StatEvent(type, new int[0]);
    }

    public static StatEvent ofTypeWithValue(int type, int value) {
        return new StatEvent(type, new int[]{value});
    }

    public static StatEvent ofTypeWithValues(int type, int[] values) {
        return new StatEvent(type, values);
    }

    @Override
    public String toString() {
        return "StatEvent{type=" + type + ", values=" + Arrays.toString(values) + "}";
    }
}
