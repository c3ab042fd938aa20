/*
 * Declares an empty interface with no constants or methods.
 */
package com.evvinix.common.lib;

public interface Constant {
}
