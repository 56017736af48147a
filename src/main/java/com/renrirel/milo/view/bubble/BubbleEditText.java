package com.renrirel.milo.view.bubble;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * The bubble's text field. The Back key that closes the soft keyboard is taken here, before the
 * input method, and told to the delegate so the editor can close with it.
 */
public class BubbleEditText extends EditText {

    public interface Delegate {
        void bubbleEditTextKeyboardClosed();
    }

    private Delegate delegate;

    public BubbleEditText(Context context) {
        super(context);
    }

    public BubbleEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the key-up is passed on, so the delegate hears once per press; with no delegate the
        // key is only passed along.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && delegate != null) {
            delegate.bubbleEditTextKeyboardClosed();
        }
        // The event goes on to the default handling unchanged, so the keyboard still closes as
        // usual.
        return super.onKeyPreIme(keyCode, event);
    }
}
