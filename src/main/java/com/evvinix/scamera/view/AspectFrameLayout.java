/*
 * Measures its children inside the largest box of the set width-to-height ratio that fits the
 * space offered. Only the side that is too long is cut, and padding is taken off before the ratio
 * is compared and added back after. setAspectRatio stores the ratio and asks for a new layout only
 * when the value actually changes.
 */
package com.evvinix.scamera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout that keeps width / height at the given ratio, shrinking one side of the space it
 * gets.
 */
public class AspectFrameLayout extends FrameLayout {
    /**
     * Width over height; 0 or less takes the space as given.
     */
    public double targetAspect = -1.0;

    public AspectFrameLayout(Context context) {
        super(context);
    }

    public AspectFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Setting the ratio it already has causes no relayout.
     */
    public void setAspectRatio(double aspectRatio) {
        if (targetAspect != aspectRatio) {
            targetAspect = aspectRatio;
            requestLayout();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (targetAspect > 0) {
            int horizPadding = getPaddingLeft() + getPaddingRight();
            int vertPadding = getPaddingTop() + getPaddingBottom();
            int width = MeasureSpec.getSize(widthMeasureSpec) - horizPadding;
            int height = MeasureSpec.getSize(heightMeasureSpec) - vertPadding;
            // A zero or negative inner size, for example when the padding eats all the space,
            // skips the ratio and measures as given.
            if (width > 0 && height > 0) {
                // Positive: the space is too tall for the ratio, so the height shrinks; negative:
                // too wide, so the width shrinks. Differences under 1 % keep the space.
                double aspectDiff = targetAspect / ((double) width / height) - 1;
                // Example: a ratio of 16/9 (about 1.778) in a 1080x1920 space gives 1.778 / 0.5625
                // - 1 = 2.16, so the height becomes 1080 / 1.778 = 607. In a 1080x400 space the
                // difference is 1.778 / 2.7 - 1 = -0.34, so the width becomes 400 * 1.778 = 711.
                if (Math.abs(aspectDiff) > 0.01) {
                    if (aspectDiff > 0) {
                        height = (int) (width / targetAspect);
                    } else {
                        width = (int) (height * targetAspect);
                    }
                    // EXACTLY forces the children into the cut box, even when the parent offered
                    // AT_MOST or UNSPECIFIED.
                    widthMeasureSpec = MeasureSpec.makeMeasureSpec(width + horizPadding, MeasureSpec.EXACTLY);
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(height + vertPadding, MeasureSpec.EXACTLY);
                }
            }
        }
        // When the ratio is off, the size is zero or the difference is under 1 %, the original
        // specs pass through unchanged.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
