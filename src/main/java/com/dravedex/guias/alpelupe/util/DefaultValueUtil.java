/*
 * Null-coalescing and list-joining helpers for generic values.
 */
package com.dravedex.guias.alpelupe.util;

import java.util.Iterator;
import java.util.List;

public class DefaultValueUtil {
    public static <T> T firstNonNull(T value, T defaultValue) {
        return coalesce(value, defaultValue, null);
    }

    /**
     * Returns the first non-null argument, checked in order; for example (null, null, 5) gives 5,
     * and three nulls give null.
     */
    public static <T> T coalesce(T value, T defaultValue, T defaultValue2) {
        if (value == null) {
            if (defaultValue != null) {
                value = defaultValue;
            } else {
                value = defaultValue2; // this may be null
            }
        }

        return value;
    }

    /**
     * Appends each item followed by the separator, then cuts off the last separator: [1, 2] with
     * ", " builds "1, 2, " and returns "1, 2". An empty list returns "".
     */
    public static <T> String joinWithSeparator(String separator, List<T> items) {
        String ret = "";

        for (T item : items) {
            ret += item + separator;
        }

        return ret.isEmpty() ? ret : ret.substring(0, ret.length() - separator.length());
    }
}
