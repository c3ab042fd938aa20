/*
 * Setters that every ad format inherits; the slot and the listener are read once loading starts.
 */
package com.obmevel.android.api;

/**
 * What every ad format shares: the slot it fills, the listener it reports to, new-user protection.
 */
public interface IAd {

    void setSlotId(String slotId);

    void setOnAdEventListener(OnAdEventListener onAdEventListener);

    void setNewUserProtect(boolean newUserProtect);
}
