/*
 * A one-method callback with no arguments, called to signal a configuration change.
 */
package com.evvinix.camera.magic.listener;

public interface OnUmengConfigChangeListener {
    void onConfigChanged();
}
