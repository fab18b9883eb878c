/*
 * Shows a clear mark at the field's right end only while it holds text, by swapping the right
 * compound drawable from a text watcher. Lifting a touch over that mark empties the field.
 */
package com.tencent.gcloud.msdk.api.login.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** A text field with a clear mark at its end while it holds text; a tap on the mark empties it. */
public class MSDKLoginUIClearableEditTextView extends MSDKLoginUIEditTextView {
    private final Drawable mClear;

    public MSDKLoginUIClearableEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mClear = context.getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel, null);
        // The mark is drawn at half its natural size, and onTouchEvent uses this same width for
        // its hit area.
        mClear.setBounds(0, 0, mClear.getIntrinsicWidth() / 2, mClear.getIntrinsicHeight() / 2);
        addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            public void afterTextChanged(Editable s) {
                showClear(s.length() > 0);
            }
        });
        // The watcher only sees changes made after it is added, so the mark starts hidden.
        showClear(false);
    }

    private void showClear(boolean show) {
        setCompoundDrawables(null, null, show ? mClear : null, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With width 400, right padding 10 and a mark 24 wide, a lift at x 366 or more clears the
        // field.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getPaddingRight() - mClear.getBounds().width()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
