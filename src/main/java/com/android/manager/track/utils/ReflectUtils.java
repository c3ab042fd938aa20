/*
 * Declares an empty public class with no fields or methods.
 */
package com.android.manager.track.utils;

public class ReflectUtils {
}
