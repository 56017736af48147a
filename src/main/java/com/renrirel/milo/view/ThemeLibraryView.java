/*
 * Full-screen combo library with one prebuilt ComboView per item in MLComboDataPool, each showing
 * the combo's thumbnail. Tapping a row passes its position to the host Context, which must
 * implement ComboLibraryOnItemClick, and then hides the library. The back button only hides it.
 * selectedCombo mirrors the host's bottom-bar selection into this list, shifting by one when that
 * bar starts with a UserContentsView. The view consumes all touches on itself.
 */
package com.renrirel.milo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.bumptech.glide.Glide;
import com.renrirel.milo.R;
import com.renrirel.milo.activity.EditActivity;
import com.renrirel.milo.activity.MainActivity;
import com.renrirel.milo.util.ViewHolder;
import com.renrirel.milokit.data.combo.MLComboDataPool;
import com.renrirel.milokit.data.combo.MLComboModel;

import java.util.ArrayList;

public class ThemeLibraryView extends FrameLayout implements View.OnTouchListener {

    private ListView listView;
    private ThemeLibraryListViewAdapter adapter;
    /**
     * Holds one ComboView per combo in pool order, reused as the list rows, so row i is combo i.
     */
    ArrayList comboViews;
    ComboLibraryOnItemClick itemClickListener;
    /**
     * The last bottom-bar position read from the host; -1 means nothing is selected.
     */
    private int selectedIndex = -1;
    Context context;

    public ThemeLibraryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        itemClickListener = (ComboLibraryOnItemClick) context;

        initView();
        initContent();
    }

    private void initView() {
        setOnTouchListener(this);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.theme_library_view_layout, this, true);

    }

    private void initContent() {
        goBack();
        comboViews = new ArrayList();

        // The pool's size at this moment fixes the number of rows until initItems rebuilds them.
        for (int i = 0; i < MLComboDataPool.getInstance(context).getItems().size(); i++) {
            comboViews.add(new ComboView(context));
        }

        listView = (ListView) findViewById(R.id.theme_library_list_view);
        adapter = new ThemeLibraryListViewAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ComboLibraryOnItemClickListener(this));

    }

    private void goBack() {
        findViewById(R.id.theme_library_back_button).setOnClickListener(
                new BackClickListener(this));
    }

    /**
     * Rebuilds the rows after the pool changes. The adapter is then set again and invalidated so
     * the list binds to the new ComboViews.
     */
    public void initItems() {
        comboViews.clear();

        for (int i = 0; i < MLComboDataPool.getInstance(context).getItems().size(); i++) {
            comboViews.add(new ComboView(context));
        }
        listView.setAdapter(adapter);
        adapter.notifyDataSetInvalidated();
    }

    /**
     * Returning true consumes every touch that reaches the library itself.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) { return true; }

    /**
     * Select the item matching the selected position in BottomComboView.
     * If the first item of BottomComboView is UserContentsView, the index is shifted back by one.
     */
    public void selectedCombo() {

        // deselect all indicator
        for (int i = 0; i < comboViews.size(); i++) {
            ((ComboView) comboViews.get(i)).indicatorInvisible();
        }

        // Example with a leading UserContentsView: position 3 scrolls to row 2 and marks it.
        // Position 0 is the user contents entry, so the list only scrolls to the top.
        if (context instanceof MainActivity)
        {
            selectedIndex = ((MainActivity) context).mBottomViewItemPosition;
            if (((MainActivity) context).mBottomComboView.mViewArr.get(0) instanceof UserContentsView)
            {
                if ((selectedIndex == -1) || (selectedIndex == 0))
                    listView.setSelection(0);
                else
                {
                    listView.setSelection(selectedIndex - 1);
                    ((ComboView) comboViews.get(selectedIndex - 1)).indicatorVisible();
                }
            } else
            {
                // Without a leading UserContentsView, bottom-bar positions map one to one onto
                // rows, and -1 only scrolls to the top.
                if (selectedIndex != -1)
                {
                    listView.setSelection(selectedIndex);
                    ((ComboView) comboViews.get(selectedIndex)).indicatorVisible();
                } else
                    listView.setSelection(0);
            }
        }

        // Same mapping for the edit screen, which keeps its own position and bottom bar.
        if (context instanceof EditActivity)
        {
            selectedIndex = ((EditActivity) context).mBottomViewItemPosition;
            if (((EditActivity) context).mBottomComboView.mViewArr.get(0) instanceof UserContentsView)
            {
                if ((selectedIndex == -1) || (selectedIndex == 0))
                {
                    listView.setSelection(0);
                }
                else
                {
                    ((ComboView) comboViews.get(selectedIndex - 1)).indicatorVisible();
                    listView.setSelection(selectedIndex - 1);
                }
            } else
            {
                if (selectedIndex != -1)
                {
                    listView.setSelection(selectedIndex);
                    ((ComboView) comboViews.get(selectedIndex)).indicatorVisible();
                } else
                    listView.setSelection(0);
            }
        }

        // All indicators were cleared first, so at most one row is marked after this.
        adapter.notifyDataSetInvalidated();
    }

    public interface ComboLibraryOnItemClick {
        public void onItemClickIndex(int index);
    }

    /**
     * Hands the picked combo to the host, then closes the library.
     */
    private static class ComboLibraryOnItemClickListener implements AdapterView.OnItemClickListener {
        private final ThemeLibraryView themeLibraryView;

        ComboLibraryOnItemClickListener(ThemeLibraryView themeLibraryView) {
            this.themeLibraryView = themeLibraryView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position is the list row, which is the index into the combo pool, not the bottom-bar
            // position.
            themeLibraryView.itemClickListener.onItemClickIndex(position);
            themeLibraryView.setVisibility(GONE);
        }
    }

    private static class BackClickListener implements OnClickListener {
        private final ThemeLibraryView themeLibraryView;

        BackClickListener(ThemeLibraryView themeLibraryView) {
            this.themeLibraryView = themeLibraryView;
        }

        @Override
        public void onClick(View v) {
            themeLibraryView.setVisibility(GONE);
        }
    }

    /**
     * An inner class so it can read the outer comboViews; getCount therefore follows each
     * initItems call.
     */
    public class ThemeLibraryListViewAdapter extends BaseAdapter {

        private Context context;

        public ThemeLibraryListViewAdapter(Context context) {
            super();
            this.context = context;
        }

        @Override
        public int getCount() {
            return comboViews.size();
        }

        @Override
        public Object getItem(int i) {
            return comboViews.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            // Returns the prebuilt ComboView for row i rather than the recycled view, so each row
            // keeps its own indicator state. The thumbnail load is started again on every bind.
            ImageView thumbImgView = ViewHolder.get((View)comboViews.get(i),R.id.bottom_library_item_image_view);
            Glide.with(context).load(((MLComboModel) MLComboDataPool.getInstance(context).getItems().get(i)).getData().getThumbPath())
                    .fitCenter().into(thumbImgView);


            return (View)comboViews.get(i);
        }

    }
}
