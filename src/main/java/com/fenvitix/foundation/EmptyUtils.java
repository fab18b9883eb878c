/*
 * Emptiness checks that accept null, so callers need no separate null test.
 */
package com.fenvitix.foundation;

import java.util.Map;

public class EmptyUtils {
    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isNonEmpty(String text) {
        return !isEmpty(text);
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }
}
