/*
 * Holds two process-wide settings, a tag and a name, in static fields that stay null until their
 * setters run.
 */
package com.obmevel.android.p1.common.log;

/**
 * Settings of the SDK's debug logger: its tag and its name.
 */
public class Logger {

    public static String tag;
    public static String name;

    public static void setTag(String tag) {
        Logger.tag = tag;
    }

    public static void setName(String name) {
        Logger.name = name;
    }
}
