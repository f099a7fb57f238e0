/*
 * Treats null and zero-length text as empty; whitespace counts as content.
 */
package com.zenrotor.huounion.sdk.util.stream;

public class StringUtils {
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
