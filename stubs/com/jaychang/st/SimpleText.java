// Stand-in for SimpleText (com.jaychang:simpletext): text whose selected parts get a colour and a click listener.
package com.jaychang.st;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class SimpleText extends SpannableString {
    public final List<Range> ranges = new ArrayList<>();
    public int colorRes;

    public SimpleText(CharSequence text) {
        super(text);
    }

    public static SimpleText from(String text) {
        return new SimpleText(text);
    }

    /** Selects every occurrence of part. */
    public SimpleText all(String part) {
        ranges.clear();
        colorRes = 0;
        String text = toString();
        for (int i = text.indexOf(part); i >= 0 && !part.isEmpty(); i = text.indexOf(part, i + part.length())) {
            ranges.add(new Range(i, i + part.length()));
        }
        return this;
    }

    /** The colour of the selected parts, applied with the click listener. */
    public SimpleText textColor(int colorRes) {
        this.colorRes = colorRes;
        return this;
    }

    /** The selected parts call listener when tapped in textView. */
    public SimpleText onClick(TextView textView, OnTextClickListener listener) {
        int color = colorRes == 0 ? textView.getCurrentTextColor()
                : ContextCompat.getColor(textView.getContext(), colorRes);
        for (Range range : ranges) {
            CharSequence part = subSequence(range.from, range.to);
            setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    listener.onClicked(part, range, null);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint paint) {
                    paint.setColor(color);
                    paint.setUnderlineText(false);
                }
            }, range.from, range.to, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        return this;
    }
}
