package com.lm.components.utils;

/**
 * Array to text for report fields: join puts the separator between the elements' texts, stringify
 * writes them as a bracketed, comma separated list. A null array gives "".
 */
public class ArrayStringUtils {

    public static String join(Object[] values, String separator) {
        if (values == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(values[i]);
        }
        return sb.toString();
    }

    public static String stringify(Object[] values) {
        if (values == null) {
            return "";
        }
        return "[" + join(values, ",") + "]";
    }
}
