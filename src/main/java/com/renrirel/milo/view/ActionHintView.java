/*
 * Full-screen white overlay that starts hidden and, while shown, takes every touch so nothing
 * beneath it reacts. showHintType makes it visible with either the move hint or the remove-size
 * hint, after calling hideDoneButton on the activity's contentView and filterView. hideHint calls
 * showDoneButton on both and hides the overlay again. Both casts require the context to be
 * MainActivity.
 */
package com.renrirel.milo.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.renrirel.milo.MainActivity;
import com.renrirel.milo.R;
import com.renrirel.milo.enums.ActionHintType;

public class ActionHintView extends FrameLayout implements OnTouchListener {
    private RelativeLayout removeSizeHintLayout;
    private LinearLayout moveHintLayout;

    /**
     * Sets only the full-size params; it neither inflates the layout nor looks up the two hint
     * layouts, which only the attribute constructor does.
     */
    public ActionHintView(Context context) {
        super(context);
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public ActionHintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.action_hint_view, this, true);

        // Registering itself pairs with onTouch returning true, so taps on the visible overlay
        // never reach the views below it.
        this.setOnTouchListener(this);
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.setBackgroundColor(Color.WHITE);
        this.setVisibility(View.INVISIBLE);

        removeSizeHintLayout = (RelativeLayout) findViewById(R.id.removeSizeHintLayout);
        moveHintLayout = (LinearLayout) findViewById(R.id.moveHintLayout);
    }

    public void hideHint() {
        ((MainActivity) getContext()).contentView.showDoneButton();
        ((MainActivity) getContext()).filterView.showDoneButton();
        setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    public void showHintType(ActionHintType type) {
        ((MainActivity) getContext()).contentView.hideDoneButton();
        ((MainActivity) getContext()).filterView.hideDoneButton();
        this.setVisibility(View.VISIBLE);

        // Exactly one hint layout is visible afterwards; any other enum value leaves both as they
        // were.
        switch (type) {
        case Drag_Move:
            removeSizeHintLayout.setVisibility(View.INVISIBLE);
            moveHintLayout.setVisibility(View.VISIBLE);
            break;
        case Drag_RemoveSize:
            removeSizeHintLayout.setVisibility(View.VISIBLE);
            moveHintLayout.setVisibility(View.INVISIBLE);
            break;
        default:
            break;
        }
    }
}
