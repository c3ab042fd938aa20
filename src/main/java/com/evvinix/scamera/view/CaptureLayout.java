/*
 * Builds all of its child views in code and switches them between three looks: idle, recording,
 * and cancel/confirm after a capture. The inner CaptureButton turns touches into a state machine
 * (IDLE, PRESSED, RECORDING). A tap calls takePicture, and a hold posts longPress, which starts
 * the recording and a 50 ms tick loop that ends at duration. stopRecord and takePicture ask
 * CaptureListener whether to keep the result, and its boolean answer chooses between reset and
 * showTypeButtons. Cancel calls TypeListener.cancel and then resets, while confirm only notifies.
 */
package com.evvinix.scamera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvinix.scamera.listener.CaptureListener;
import com.evvinix.scamera.listener.ClickListener;
import com.evvinix.scamera.listener.TypeListener;

/**
 * The capture bar: a round button (tap = photo, hold = video up to the duration), a tip line
 * above it, two side icons, and cancel / confirm buttons shown after a capture.
 */
public class CaptureLayout extends FrameLayout {
    /**
     * A press held this long starts a recording.
     */
    public static final int LONG_PRESS_MS = 500;

    public CaptureButton captureButton;
    public TextView tipView;
    public TextView cancelView;
    public TextView confirmView;
    public ImageView leftIconView;
    public ImageView rightIconView;
    /**
     * reset reads these fields only to decide whether an icon is visible; zero hides it.
     */
    public int leftIconRes;
    public int rightIconRes;
    public String tip = "";
    /**
     * The duration is in milliseconds. It both stops the recording in tick and sets the scale of
     * the ring drawn in onDraw.
     */
    public int duration = 10 * 1000;
    /**
     * A recording shorter than this many milliseconds goes to recordShort instead of recordEnd.
     */
    public int minDuration = 1000;
    public CaptureListener captureListener;
    public TypeListener typeListener;
    public ClickListener leftClickListener;
    public ClickListener rightClickListener;
    /**
     * This is kept in a field so setTextWithAnimation can remove a restore that is still pending
     * before posting a new one.
     */
    public Runnable restoreTip = () -> tipView.setText(tip);

    public CaptureLayout(Context context) {
        this(context, null);
    }

    public CaptureLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The 72 dp size is shared by the capture button and the cancel and confirm buttons, and
        // rowParams centres smaller views against it.
        int button = dp(72);
        tipView = new TextView(context);
        tipView.setTextColor(Color.WHITE);
        addView(tipView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        captureButton = new CaptureButton(context);
        addView(captureButton, rowParams(button, Gravity.CENTER_HORIZONTAL, 0));
        leftIconView = new ImageView(context);
        leftIconView.setOnClickListener(v -> {
            if (leftClickListener != null) {
                leftClickListener.onClick();
            }
        });
        addView(leftIconView, rowParams(dp(40), Gravity.START, dp(48)));
        rightIconView = new ImageView(context);
        rightIconView.setOnClickListener(v -> {
            if (rightClickListener != null) {
                rightClickListener.onClick();
            }
        });
        addView(rightIconView, rowParams(dp(40), Gravity.END, dp(48)));
        // Cancel and confirm are created here but start hidden, because the reset at the end of
        // the constructor sets them to GONE.
        cancelView = roundButton(context, "✕", Color.WHITE, Color.DKGRAY);
        cancelView.setOnClickListener(v -> {
            if (typeListener != null) {
                typeListener.cancel();
            }
            // Resetting after the listener returns the bar to idle no matter what the listener
            // did.
            reset();
        });
        addView(cancelView, rowParams(button, Gravity.START, dp(40)));
        confirmView = roundButton(context, "✓", Color.WHITE, 0xFF00C853);
        // Confirm does not reset, so the cancel/confirm buttons stay until something calls reset.
        confirmView.setOnClickListener(v -> {
            if (typeListener != null) {
                typeListener.onTypeSelected();
            }
        });
        addView(confirmView, rowParams(button, Gravity.END, dp(40)));
        // This sets the starting visibility of every child, so the bar begins idle.
        reset();
    }

    /**
     * Changing the duration during a recording moves both the cut-off in tick and the scale of the
     * ring.
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setMinDuration(int minDuration) {
        this.minDuration = minDuration;
    }

    /**
     * The tip is stored as well as shown, because reset and restoreTip show it again later.
     */
    public void setTip(String tip) {
        this.tip = tip;
        tipView.setText(tip);
    }

    /**
     * Shows the text for a moment, fading in, then the tip again.
     */
    public void setTextWithAnimation(String text) {
        tipView.setText(text);
        tipView.setAlpha(0f);
        tipView.animate().alpha(1f).setDuration(500).start();
        // Removing the pending restore first restarts the 2.5 s window. Calls at 0 s and 1 s bring
        // the tip back at 3.5 s, not at 2.5 s.
        removeCallbacks(restoreTip);
        postDelayed(restoreTip, 2500);
    }

    public void setCaptureLisenter(CaptureListener captureListener) {
        this.captureListener = captureListener;
    }

    public void setTypeLisenter(TypeListener typeListener) {
        this.typeListener = typeListener;
    }

    public void setLeftClickListener(ClickListener leftClickListener) {
        this.leftClickListener = leftClickListener;
    }

    public void setRightClickListener(ClickListener rightClickListener) {
        this.rightClickListener = rightClickListener;
    }

    /**
     * Back to the idle bar: the capture button, the tip and the icons that have an image.
     */
    public void reset() {
        // stop also removes a pending longPress, so a reset during a press cannot start a
        // recording afterwards.
        captureButton.stop();
        captureButton.setVisibility(VISIBLE);
        tipView.setVisibility(VISIBLE);
        tipView.setText(tip);
        leftIconView.setVisibility(leftIconRes != 0 ? VISIBLE : GONE);
        rightIconView.setVisibility(rightIconRes != 0 ? VISIBLE : GONE);
        cancelView.setVisibility(GONE);
        confirmView.setVisibility(GONE);
    }

    /**
     * After a capture the listener keeps: cancel and confirm replace the button and icons.
     */
    public void showTypeButtons() {
        captureButton.setVisibility(GONE);
        tipView.setVisibility(INVISIBLE);
        leftIconView.setVisibility(GONE);
        rightIconView.setVisibility(GONE);
        cancelView.setVisibility(VISIBLE);
        confirmView.setVisibility(VISIBLE);
    }

    public void takePicture() {
        // The button's state is already IDLE here. A false answer or no listener leaves the idle
        // bar as it is.
        if (captureListener != null && captureListener.takePicture()) {
            showTypeButtons();
        }
    }

    /**
     * longPress calls this after 500 ms of holding; it hides the tip and icons for the recording.
     */
    public void startRecord() {
        tipView.setVisibility(INVISIBLE);
        leftIconView.setVisibility(GONE);
        rightIconView.setVisibility(GONE);
        if (captureListener != null) {
            captureListener.recordStart();
        }
    }

    /**
     * Shorter than the minimum is reported as too short and the bar goes idle; otherwise the
     * listener decides whether to offer cancel / confirm.
     */
    public void stopRecord(long time) {
        // Example: with minDuration at 1000, a release after 600 ms resets the bar and reports
        // recordShort(600). The listener is never asked recordEnd.
        if (time < minDuration) {
            reset();
            if (captureListener != null) {
                captureListener.recordShort(time);
            }
        } else if (captureListener != null && captureListener.recordEnd(time)) {
            // stop redraws the button without the ring before it is hidden.
            captureButton.stop();
            showTypeButtons();
        } else {
            reset();
        }
    }

    public int dp(int value) {
        // The cast truncates, so a density of 2.75 gives 72 dp = 198 px; UiUtils.dp2px rounds
        // instead.
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    public LayoutParams rowParams(int size, int gravity, int margin) {
        LayoutParams params = new LayoutParams(size, size, Gravity.BOTTOM | gravity);
        // The extra half-difference centres a smaller view on the 72 dp button row. For a 40 dp
        // icon it adds 16 dp, so the icon's centre sits where the button's centre is.
        params.bottomMargin = dp(16) + (dp(72) - size) / 2;
        params.leftMargin = margin;
        // Equal left and right margins keep a centred view centred. For START or END gravity only
        // the margin on that side moves the view.
        params.rightMargin = margin;
        return params;
    }

    /**
     * The size comes from the layout params, so the oval is a circle only when the width equals
     * the height, as rowParams makes it.
     */
    public static TextView roundButton(Context context, String text, int textColor, int color) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(28);
        view.setTextColor(textColor);
        view.setGravity(Gravity.CENTER);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(color);
        view.setBackground(background);
        return view;
    }

    /**
     * The round button: a tap takes a photo; a press held for LONG_PRESS_MS records until it is
     * released or the duration is reached, drawing the elapsed part as a ring.
     */
    public class CaptureButton extends View {
        public static final int IDLE = 0, PRESSED = 1, RECORDING = 2;
        public int state = IDLE;
        /**
         * recordStart and elapsed use uptimeMillis, so changing the wall clock does not change the
         * recorded time.
         */
        public long recordStart;
        /**
         * downY is where the press started. Zoom is measured from this point, not from the
         * previous move.
         */
        public float downY;
        public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * This runs only if the press is still down after LONG_PRESS_MS, because up and cancel
         * remove it first. It starts the tick loop.
         */
        public Runnable longPress = () -> {
            state = RECORDING;
            recordStart = SystemClock.uptimeMillis();
            startRecord();
            post(this::tick);
        };

        public CaptureButton(Context context) {
            super(context);
        }

        public long elapsed() {
            return SystemClock.uptimeMillis() - recordStart;
        }

        /**
         * The loop ends by itself as soon as the state leaves RECORDING. Example: with a 10000 ms
         * duration it runs about 200 times at 50 ms, each time redrawing the ring.
         */
        public void tick() {
            if (state != RECORDING) {
                return;
            }
            invalidate();
            if (elapsed() >= duration) {
                // The state goes to IDLE before stopRecord, so a later release finds no recording
                // and does not stop it a second time.
                state = IDLE;
                stopRecord(elapsed());
            } else {
                postDelayed(this::tick, 50);
            }
        }

        public void stop() {
            removeCallbacks(longPress);
            state = IDLE;
            invalidate();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // A second finger or a new press while busy is refused, and returning false
                    // means this view gets nothing more of that gesture.
                    if (state != IDLE) {
                        return false;
                    }
                    state = PRESSED;
                    downY = event.getY();
                    if (captureListener != null) {
                        // onStart fires on every press, before it is known whether the press is a
                        // tap or a hold.
                        captureListener.onStart();
                    }
                    postDelayed(longPress, LONG_PRESS_MS);
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // Dragging up while recording zooms by the dragged share of the button's height.
                    if (state == RECORDING && captureListener != null) {
                        // Example: with a 216 px button, dragging 108 px up sends 0.5; dragging
                        // below the start point sends a negative value.
                        captureListener.recordZoom((downY - event.getY()) / getHeight());
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                // A cancelled gesture ends exactly as a release does.
                case MotionEvent.ACTION_CANCEL:
                    // Removing longPress here is what makes a release before 500 ms a tap rather
                    // than a recording.
                    removeCallbacks(longPress);
                    if (state == PRESSED) {
                        state = IDLE;
                        takePicture();
                    } else if (state == RECORDING) {
                        state = IDLE;
                        stopRecord(elapsed());
                    }
                    return true;
                default:
                    return true;
            }
        }

        @Override
        public void onDraw(Canvas canvas) {
            // The radius is half of the shorter side, so the circles fit inside a view that is not
            // square.
            float r = Math.min(getWidth(), getHeight()) / 2f;
            float cx = getWidth() / 2f, cy = getHeight() / 2f;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0x88FFFFFF);
            canvas.drawCircle(cx, cy, r, paint);
            paint.setColor(Color.WHITE);
            // The inner dot shrinks from 75 % to 50 % of the radius while recording, which leaves
            // room for the ring.
            canvas.drawCircle(cx, cy, state == RECORDING ? r * 0.5f : r * 0.75f, paint);
            if (state == RECORDING) {
                float stroke = r * 0.1f;
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(stroke);
                paint.setColor(0xFF00C853);
                // The oval is inset by half the stroke width so the ring is drawn fully inside the
                // view.
                RectF oval = new RectF(cx - r + stroke / 2, cy - r + stroke / 2, cx + r - stroke / 2, cy + r - stroke / 2);
                // The arc starts at the top (-90°) and grows clockwise. Example: 2500 ms of a
                // 10000 ms duration draws 90°.
                canvas.drawArc(oval, -90, 360f * elapsed() / duration, false, paint);
            }
        }
    }
}
