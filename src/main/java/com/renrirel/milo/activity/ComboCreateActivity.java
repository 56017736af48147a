package com.renrirel.milo.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.renrirel.milo.R;
import com.renrirel.milo.view.UserContentsView;
import com.renrirel.milokit.data.accessory.MLAccessoryDataPool;
import com.renrirel.milokit.data.sticker.MLStickerDataPool;

/**
 * Builds a combo from the contents library it hosts: an item picked in a ContentsLibGridView
 * takes its slot (hat, eyes, nose, sticker) in the combo shown above the library.
 */
public class ComboCreateActivity extends MLActivity implements UserContentsView.UserContentsViewDelegate {
    public ThemePagerAdapter themePagerAdapter;

    public void goBack(View v) {
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_combo_create);

        themePagerAdapter = new ThemePagerAdapter();
        ((ViewPager) findViewById(R.id.comboCreateThemePager)).setAdapter(themePagerAdapter);
        ((ViewPager) findViewById(R.id.comboCreateLibraryPager))
                .setAdapter(new ContentsLibraryActivity.ContentsPagerAdapter(this, this));
    }

    /**
     * The combo being built is only shown here; a tap on it changes nothing.
     */
    @Override
    public void userContentsViewOnClick(int hatIndex, int eyesIndex, int noseIndex, int stickerIndex) {
    }

    /**
     * One page: the combo being built, as a UserContentsView over its four item indexes.
     */
    public static class ThemePagerAdapter extends PagerAdapter {
        /**
         * Only types 0-2 read PARTS. Type 3 takes the sticker branch first, so PARTS is never read
         * past its end.
         */
        private static final String[] PARTS = {
                MLACTIVITY_ACCESSORY_PART_HAT, MLACTIVITY_ACCESSORY_PART_EYE, MLACTIVITY_ACCESSORY_PART_NOSE
        };
        /**
         * The slots, in order: hat, eyes, nose, sticker. -1 is the start value, and indexOf also
         * gives it when the item is not in the pool.
         */
        private final int[] itemIndexes = {-1, -1, -1, -1};
        private UserContentsView comboView;

        /**
         * Puts the item (an MLAccessoryModel for types 0-2, an MLStickerModel for 3) in the
         * combo's slot of that type.
         */
        public void addItem(Context context, Object item, int type) {
            if (type == 3) {
                itemIndexes[type] = MLStickerDataPool.getInstance(context).getItems().indexOf(item);
            } else {
                itemIndexes[type] = MLAccessoryDataPool.getInstance(context).getItems(PARTS[type]).indexOf(item);
            }
            // The page may not exist yet or may already be destroyed. The indexes are kept either
            // way and shown when instantiateItem runs.
            if (comboView != null) {
                comboView.setItems(itemIndexes);
            }
        }

        @Override
        public int getCount() {
            // There is a single page, holding the combo being built.
            return 1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The view starts from the current indexes, so items added before the page existed
            // still appear.
            comboView = new UserContentsView(container.getContext(), itemIndexes);
            container.addView(comboView);
            return comboView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            // Cleared so that addItem stops updating a view the pager has removed.
            comboView = null;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
