/*
 * Extends ViewPager with two changes. When enableScroll is false, intercept and touch both return
 * false, so dragging never pages. Otherwise, any IllegalArgumentException thrown by the base
 * handling is caught, and the event counts as unhandled.
 */
package com.evvinix.common.lib.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that ignores the "pointerIndex out of range" touch errors of ViewPager and can have
 * its swiping turned off.
 */
public class ViewPagerFixed extends ViewPager {

    public boolean enableScroll = true;

    public ViewPagerFixed(Context context) {
        super(context);
    }

    public ViewPagerFixed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnableScroll(boolean enableScroll) {
        this.enableScroll = enableScroll;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!enableScroll) {
            // Returning false here, including on the down event, means the pager gets no further
            // events of that gesture.
            return false;
        }
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // A swallowed exception drops that event, and the gesture continues with the next one.
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!enableScroll) {
            return false;
        }
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
