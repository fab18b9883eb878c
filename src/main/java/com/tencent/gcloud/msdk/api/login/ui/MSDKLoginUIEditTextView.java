/*
 * An EditText whose input-method connection is wrapped so that a soft keyboard's digit keys and
 * backspace edit the text directly. All constructors chain to the three-argument one, which also
 * sets the IME options. onCreateInputConnection wraps the framework's connection in
 * XInputConnection. There, a one-character backward delete becomes a DEL key down/up pair, and
 * sendKeyEvent handles DEL and 0–9 key-down events itself, passing every other event through.
 */
package com.tencent.gcloud.msdk.api.login.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

import com.tencent.gcloud.msdk.tools.MSDKLog;

public class MSDKLoginUIEditTextView extends EditText {
    public MSDKLoginUIEditTextView(Context context) {
        this(context, null);
    }

    public MSDKLoginUIEditTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MSDKLoginUIEditTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Asks the input method not to show its full-screen extract editor, so typing is shown in
        // this view. The call replaces any imeOptions that came from the XML attrs.
        setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Every call the input method makes on the returned connection reaches the overrides below
        // first. Calls they don't handle go to the framework's own connection.
        return new XInputConnection(super.onCreateInputConnection(outAttrs), true);
    }

    private class XInputConnection extends InputConnectionWrapper {
        public XInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            // A delete of exactly one character before the cursor is replayed as DEL down then DEL
            // up through this class's sendKeyEvent. The down is therefore handled by the DEL case
            // below, and the && sends the up only if the down returned true.
            if (beforeLength == 1 && afterLength == 0) {
                // like backspace
                return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                        && sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            }

            // Any other shape, e.g. (2,0) or (0,1), goes to the wrapped connection unchanged.
            return super.deleteSurroundingText(beforeLength, afterLength);
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            int eventCode = event.getKeyCode();

            // Only key-down events are intercepted. Key-up events always go to super.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                MSDKLog.d("MSDKEditTextView - del key on click");
                switch (eventCode) {
                    case KeyEvent.KEYCODE_0:
                    case KeyEvent.KEYCODE_1:
                    case KeyEvent.KEYCODE_2:
                    case KeyEvent.KEYCODE_3:
                    case KeyEvent.KEYCODE_4:
                    case KeyEvent.KEYCODE_5:
                    case KeyEvent.KEYCODE_6:
                    case KeyEvent.KEYCODE_7:
                    case KeyEvent.KEYCODE_8:
                    case KeyEvent.KEYCODE_9:
                        // For KEYCODE_5 with no meta keys this gives '5'. It is appended at the
                        // end of the text whatever the cursor position, and returning true keeps
                        // the wrapped connection from inserting it again.
                        char pressedKey = (char) event.getUnicodeChar();
                        MSDKLog.d("MSDKLoginUIEditTextView - pressedKey " + pressedKey);
                        append(String.valueOf(pressedKey));
                        return true;
                    case KeyEvent.KEYCODE_DEL:
                        int length = getText().length();
                        // avoid delete out-of-bounds
                        if (length > 0) {
                            // Removes the last character, not the one at the cursor. For example,
                            // "1234" has length 4, so delete(3, 4) leaves "123". On empty text the
                            // case breaks out and the event goes to super.
                            getText().delete(length - 1, length);
                            return true;
                        }
                        break;
                    default:
                        break;
                }
            }

            return super.sendKeyEvent(event);
        }
    }
}
