/*
 * A screen that lets the user reorder and remove themes by dragging rows of a DragSortListView.
 * The rows are ThemeManager's shared themeModels list itself. The adapter reads that list by
 * position, and the drop listener and the remove dialog edit it in place, so each change is live
 * for the rest of the app. Edits only set orderChanged. On leaving, goBack has MainActivity reload
 * its sub-views and writes the list, reversed, to ContentDB. Row 0 starts no drag and takes no
 * drop, and the theme with the locked ID has a dimmed handle that starts no drag.
 */
package com.renrirel.milo.reorder;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renrirel.milo.activity.MLActivity;
import com.renrirel.milo.MainActivity;
import com.renrirel.milo.R;
import com.renrirel.milo.dialog.ThemeDeleteDialog;
import com.renrirel.milo.model.ContentDB;
import com.renrirel.milo.model.ThemeManager;
import com.renrirel.milo.model.theme.ThemeModel;
import com.renrirel.milo.util.ViewHolder;
import com.mobeta.android.dslv.DragSortListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class ReorderActivity extends MLActivity {

    private final String tag = "ReorderActivity";
    private DragSortListView listView;
    /**
     * Any row whose theme ID contains this string gets a dimmed handle whose touch listener starts
     * no drag.
     */
    private final String lockedThemeId = "th_000017";

    ReorderAdapter adapter;
    /**
     * Set by a drop or a confirmed removal. goBack reads it to decide whether the reload and the
     * database rewrite run.
     */
    boolean orderChanged = false;

    /**
     * 回到上一頁
     *
     * @param view
     */
    public void goBack(View view) {
        // Skipped when nothing moved or was removed, so a plain back press writes nothing to the
        // database.
        if (orderChanged) {
            ((MainActivity) MainActivity.mainActivity).reloadSubViews();

            // The list is cloned before reversing so the live order in ThemeManager stays as
            // shown. The table gets it last-to-first: for example, [A, B, C] is stored as [C, B,
            // A].
            ArrayList<ThemeModel> refreshList = (ArrayList<ThemeModel>) (ThemeManager.getInstance().themeModels).clone();
            Collections.reverse(refreshList);
            ContentDB contentDB = new ContentDB(this);
            contentDB.refreshTable(refreshList);
        }

        finish();
    }

    @Override
    public void onBackPressed() {
        // Back goes through goBack so that a changed order is saved on this path too.
        goBack(null);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reorder_setting);

        listView = (DragSortListView) findViewById(R.id.list_view_reorder);
        // getCount and getItem are overridden to read ThemeManager directly, so the list passed
        // here only satisfies the ArrayAdapter constructor.
        adapter = new ReorderAdapter(this, this, R.layout.listview_item_row, ThemeManager.getInstance().themeModels);
        listView.setAdapter(adapter);
        listView.setDropListener(dropListener);
        listView.setRemoveListener(removeListener);
    }

    /**
     * Opens the confirm dialog for the row. A stale position past the end of the list is ignored
     * by catching the index error.
     */
    private void showRemoveThemeDialog(int position) {
        try {
            new RemoveThemeDialog(this, this, ThemeManager.getInstance().themeModels.get(position).getName(), position).show();
        } catch (IndexOutOfBoundsException e) {
        }
    }

    private boolean markOrderChanged() {
        orderChanged = true;
        return true;
    }

    private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {


            // Dropping an item on its own place changes nothing. A drop at index 0 is refused, so
            // the first theme keeps the top spot.
            if (from == to || to == 0) {
                return;
            }

            orderChanged = true;

            // Remove, then insert at the target: moving from 1 to 3 in [A, B, C, D] gives [A, C,
            // D, B].
            ThemeModel currentItem = ThemeManager.getInstance().themeModels.get(from);
            ThemeManager.getInstance().themeModels.remove(from);
            ThemeManager.getInstance().themeModels.add(to, currentItem);
            // The adapter reads ThemeManager directly, so this redraw is what shows the new order.
            adapter.notifyDataSetChanged();

        }
    };

    private DragSortListView.RemoveListener removeListener = new DragSortListView.RemoveListener() {
        @Override
        public void remove(int which) {
            // The theme stays in the list until the user confirms in RemoveThemeDialog.
            showRemoveThemeDialog(which);
        }
    };


    /**
     * Draws rows straight from ThemeManager's list by position rather than from the list stored in
     * ArrayAdapter.
     */
    public class ReorderAdapter extends ArrayAdapter {

        private Context context;
        final ReorderActivity activity;

        public ReorderAdapter(ReorderActivity activity, Context context, int layoutResourceId, ArrayList objects) {
            super(context, layoutResourceId, objects);

            this.activity = activity;
            this.context = context;
        }


        @Override
        public int getCount() {
            return ThemeManager.getInstance().themeModels.size();
        }

        @Override
        public ThemeModel getItem(int position) {
            return ThemeManager.getInstance().themeModels.get(position);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Only a new row is inflated. A recycled row has each field set again below, including
            // handle alpha and touch listener, so nothing carries over from the theme it showed
            // before.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.listview_item_row, null);
            }

            ImageView thumbnail = ViewHolder.get(convertView, R.id.iv_thumbnail);
            TextView name = ViewHolder.get(convertView, R.id.tv_themeName);
            ImageView handle = ViewHolder.get(convertView, R.id.drag_handle);

            // Both branches set alpha and a listener, because a recycled view may come from a row
            // of the other kind.
            if (ThemeManager.getInstance().themeModels.get(position).getID().contains(lockedThemeId)) {
                handle.setAlpha(0.2f);
                handle.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return false;
                    }
                });

            } else {
                handle.setAlpha(1.0f);
                handle.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Only a press on a row other than the first starts a drag. Returning
                        // false leaves the event to other handlers.
                        if (event.getAction() == MotionEvent.ACTION_DOWN && position != 0) {

                            int action = event.getAction();
                            // Inside this branch the action is always ACTION_DOWN, so x is the
                            // touch x within the handle. The delta is x minus the handle's left: a
                            // touch at 30 on a handle whose left is 10 gives 20.
                            int x = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP ? (int) event.getX() : -1;

                            listView.startDragWithDelta(position, x - v.getLeft(), action == MotionEvent.ACTION_DOWN ? (int) event.getRawX() : -1);

                        }
                        return false;
                    }
                });
            }

            // Glide loads the thumbnail asynchronously, scales it to fit and cross-fades it in.
            Glide.with(context).load(ThemeManager.getInstance().themeModels.get(position).getSmallThumbName())
                    .fitCenter().crossFade().into(thumbnail);
            name.setText(ThemeManager.getInstance().themeModels.get(position).getName());



            return convertView;
        }


    }

    /**
     * Asks before removing a theme. A removed downloaded theme's folder is deleted too, so it does
     * not come back at the next start; the new order is saved on goBack.
     */
    static class RemoveThemeDialog extends ThemeDeleteDialog {

        private final ReorderActivity activity;
        private final int position;

        RemoveThemeDialog(ReorderActivity activity, Context context, String themeName, int position) {
            super(context, themeName);
            this.activity = activity;
            this.position = position;
        }

        @Override
        public void pushedOk() {
            // Removes by the position captured when the dialog opened, so the list must not have
            // changed in the meantime.
            ThemeModel theme = ThemeManager.getInstance().themeModels.remove(position);
            if (theme.isDownloaded()) {
                // Themes that are not downloaded have nothing removed from disk.
                deleteFolder(new File(activity.getFilesDir(), theme.getID()));
            }
            activity.orderChanged = true;
            activity.adapter.notifyDataSetChanged();
        }

        /**
         * Works depth-first: children go before their parent, since a directory must be empty to
         * delete. listFiles returns null for a plain file or a missing path, which ends the
         * recursion. Results of delete are not checked.
         */
        private static void deleteFolder(File file) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFolder(child);
                }
            }
            file.delete();
        }
    }

}
