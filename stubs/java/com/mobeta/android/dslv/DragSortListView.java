/*
 * Stand-in for the DragSortListView library: a ListView whose rows are reordered by drag. A drag
 * starts with startDragWithDelta(position, deltaX, deltaY) (from a row's touch handler); the row
 * then follows the finger, and when the finger is lifted DropListener.drop(from, to) is called
 * with the row under the finger. The deltas are where the finger holds the row; the drop place
 * is taken from the finger itself.
 */
package com.mobeta.android.dslv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class DragSortListView extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    public interface RemoveListener {
        void remove(int which);
    }

    private DropListener dropListener;
    private int dragPosition = INVALID_POSITION;
    private View dragView;
    private float dragStartY = Float.NaN;

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    /**
     * Starts dragging the row at position; false when a drag is under way or there is no such row.
     */
    public boolean startDragWithDelta(int position, int deltaX, int deltaY) {
        if (dragPosition != INVALID_POSITION || position < 0 || position >= getCount()) {
            return false;
        }
        dragPosition = position;
        dragView = getChildAt(position - getFirstVisiblePosition());
        dragStartY = Float.NaN;
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragPosition != INVALID_POSITION || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragPosition == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragStartY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (Float.isNaN(dragStartY)) {
                    dragStartY = ev.getY();
                }
                if (dragView != null) {
                    dragView.setTranslationY(ev.getY() - dragStartY);
                }
                break;
            case MotionEvent.ACTION_UP:
                int from = dragPosition;
                int to = positionAt(ev.getY());
                endDrag();
                if (dropListener != null) {
                    dropListener.drop(from, to);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                break;
            default:
                break;
        }
        return true;
    }

    /** The row under y, or the first or last visible row when y is above or below them. */
    private int positionAt(float y) {
        int childCount = getChildCount();
        if (childCount == 0) {
            return dragPosition;
        }
        for (int i = 0; i < childCount; i++) {
            if (y < getChildAt(i).getBottom()) {
                return getFirstVisiblePosition() + i;
            }
        }
        return getFirstVisiblePosition() + childCount - 1;
    }

    private void endDrag() {
        if (dragView != null) {
            dragView.setTranslationY(0);
        }
        dragView = null;
        dragPosition = INVALID_POSITION;
    }
}
