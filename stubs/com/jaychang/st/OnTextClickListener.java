// Stand-in for SimpleText (com.jaychang:simpletext): a tap on a marked part of the text.
package com.jaychang.st;

public interface OnTextClickListener {
    void onClicked(CharSequence text, Range range, Object tag);
}
