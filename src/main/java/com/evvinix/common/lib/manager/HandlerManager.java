/*
 * Fans every message posted to one main-looper Handler out to all registered callbacks, so screens
 * can exchange events without references to each other. Senders post through handler; receivers
 * register, check each message themselves since every one gets every message, and should
 * unregister when done because the list keeps them reachable.
 */
package com.evvinix.common.lib.manager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One main-thread handler shared by the screens: each message is handed to every registered
 * callback, in registration order.
 */
public class HandlerManager {

    /**
     * Created lazily by getInstance, so reading this field directly may give null.
     */
    public static HandlerManager instance;

    public static final Object LOCK = new Object();

    // A copy-on-write list, so callbacks may unregister while a message is being handed out.
    public final List<HandlerCallBack> callBacks = new CopyOnWriteArrayList<>();

    /**
     * Bound to the main looper, so callbacks always run on the main thread whatever thread sent
     * the message.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            for (HandlerCallBack callBack : callBacks) {
                callBack.handleMessage(msg);
            }
        }
    };

    public static HandlerManager getInstance() {
        // The outer check skips locking once the manager exists; the inner check stops two threads
        // that both saw null from creating two managers.
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new HandlerManager();
                }
            }
        }
        return instance;
    }

    public void register(HandlerCallBack callBack) {
        // Registering the same callback twice does nothing, so it is never called twice for one
        // message.
        if (!callBacks.contains(callBack)) {
            callBacks.add(callBack);
        }
    }

    public void unregister(HandlerCallBack callBack) {
        callBacks.remove(callBack);
    }

    public interface HandlerCallBack {
        void handleMessage(Message msg);
    }
}
