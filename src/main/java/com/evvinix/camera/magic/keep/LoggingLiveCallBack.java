/*
 * A debug-log implementation of Live.LiveCallBack, called by JobHandlerService on each start
 * command and on destroy.
 */
package com.evvinix.camera.magic.keep;

import com.evvinix.camera.magic.keep.utils.Log;

public class LoggingLiveCallBack implements Live.LiveCallBack {
    @Override
    public void onWorking() {
        Log.logDebug("Live", "keep-alive working");
    }

    @Override
    public void onStop() {
        Log.logDebug("Live", "keep-alive stopped");
    }
}
