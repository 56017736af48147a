/*
 * Provides a scrolling panel for editing a bubble's text, built from an inflated layout when the
 * view is created with attributes. showBubbleEditView hides the activity's bottom container,
 * forces the soft keyboard up, fills the field and shows the edit layout. The confirm listener
 * passes the text to the camera fragment's accessory view, then closes the keyboard and the
 * layout. A text watcher keeps the confirm button disabled while the text is blank, and a delegate
 * hides the layout when the field reports that the keyboard closed.
 */
package com.renrirel.milo.view.bubble;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.renrirel.milo.MainActivity;
import com.renrirel.milo.R;

public class BubbleEditView extends ScrollView {

    /**
     * Set in the attribute constructor; the editor reaches the bottom container and the camera
     * fragment through it.
     */
    MainActivity mainActivity;
    LinearLayout editLayout;
    BubbleEditText editText;
    private Button confirmButton;

    public BubbleEditView(final Context context) {
        super(context);
    }

    public BubbleEditView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        // The context must be a MainActivity, or this cast throws ClassCastException during
        // inflation.
        mainActivity = (MainActivity) context;

        // Attaching to this view makes the inflated children its descendants, which the
        // findViewById calls below rely on.
        LayoutInflater.from(mainActivity).inflate(2130968615, this, true);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(params);
        setBackgroundResource(2131558428);

        editLayout = (LinearLayout) findViewById(R.id.bubble_edit_layout);
        editText = (BubbleEditText) findViewById(R.id.bubble_edit_text);
        confirmButton = (Button) findViewById(R.id.bubble_edit_confirm_button);

        // Both listeners hold this view and read its package fields directly, so they must be
        // added after those fields are set.
        editText.setDelegate(new BubbleEditDelegate(this));
        editText.addTextChangedListener(new BubbleTextWatcher(this));
    }

    public void bubbleKeyboardOnPause() {
        // Acts only while the editor is open, so pausing with it closed leaves the window's
        // soft-input mode unchanged.
        if (editLayout.getVisibility() == VISIBLE) {
            editLayout.setVisibility(GONE);
            mainActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    public void showBubbleEditView(String bubbleText) {
        mainActivity.bottomViewContainer.setVisibility(INVISIBLE);
        // Focus moves to the field before the keyboard is forced up, so typed input goes to it.
        editText.requestFocus();
        InputMethodManager keyboard = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        editText.setText(bubbleText);
        // Puts the caret after the last character, or at 0 for an empty string; bubbleText must
        // not be null, because its length is read here.
        editText.setSelection(bubbleText.length());
        editLayout.setVisibility(VISIBLE);
        // Each opening sets a new confirm listener in place of the previous one.
        confirmButton.setOnClickListener(new BubbleConfirmClickListener(this));
    }

    /** Closes the editor when Back closes the keyboard. */
    private static class BubbleEditDelegate implements BubbleEditText.Delegate {
        private final BubbleEditView view;

        BubbleEditDelegate(BubbleEditView view) {
            this.view = view;
        }

        @Override
        public void bubbleEditTextKeyboardClosed() {
            // Hides only the edit layout; the keyboard and the bottom container are not touched
            // here.
            view.editLayout.setVisibility(GONE);
        }
    }

    /** An empty bubble can't be confirmed. */
    private static class BubbleTextWatcher implements TextWatcher {
        private final BubbleEditView view;

        BubbleTextWatcher(BubbleEditView view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The text is trimmed first, so whitespace alone counts as empty: "  " trims to length
            // 0 and disables the button, while " a " trims to "a" and enables it.
            view.confirmButton.setEnabled(s.toString().trim().length() > 0);
        }
    }

    /** Hands the text to the camera's bubble, then closes the editor and the keyboard. */
    private static class BubbleConfirmClickListener implements OnClickListener {
        private final BubbleEditView view;

        BubbleConfirmClickListener(BubbleEditView view) {
            this.view = view;
        }

        @Override
        public void onClick(View v) {
            // The untrimmed text is passed on, including any leading or trailing spaces.
            view.mainActivity.mCameraFragment.accessoryView.setBubbleText(view.editText.getText().toString());
            InputMethodManager keyboard = (InputMethodManager) view.mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Uses the field's window token to close the keyboard that showBubbleEditView forced
            // open.
            keyboard.hideSoftInputFromWindow(view.editText.getWindowToken(), 0);
            view.editLayout.setVisibility(GONE);
        }
    }
}
