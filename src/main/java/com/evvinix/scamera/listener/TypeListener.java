/*
 * Two callbacks with no arguments, one for each answer the implementer handles.
 */
package com.evvinix.scamera.listener;

/**
 * The two answers after a capture: keep it (onTypeSelected) or drop it (cancel).
 */
public interface TypeListener {

    void onTypeSelected();

    void cancel();

}
