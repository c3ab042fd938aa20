/*
 * Null-or-empty checks for text and collections. Whitespace-only text such as " " counts as not
 * empty.
 */
package com.obmevel.android.p1.common.utils;

import java.util.Collection;

public class ObjUtils {

    public static boolean empty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean empty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
