package com.renrirel.milo.util;

import android.util.SparseArray;
import android.view.View;

/**
 * Caches child views by id in the row view's tag, so adapters can look them up on every bind.
 */
public class ViewHolder {

    /**
     * The view's tag must be unset or this cache; any other tag makes the cast fail. An id that is
     * not found is looked up again on every call.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View view, int id) {
        SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<View>();
            view.setTag(viewHolder);
        }
        View childView = viewHolder.get(id);
        if (childView == null) {
            childView = view.findViewById(id);
            viewHolder.put(id, childView);
        }
        // Unchecked; a wrong T fails at the caller's assignment.
        return (T) childView;
    }
}
