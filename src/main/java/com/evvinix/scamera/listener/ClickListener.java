/*
 * A single callback with no arguments; implementers act on the click in onClick.
 */
package com.evvinix.scamera.listener;

/**
 * A click on one of the capture bar's side icons.
 */
public interface ClickListener {

    void onClick();

}
