/*
 * Builds the panel's pages in two steps. arrangePages reads LimitedContentManager and ThemeManager
 * and produces a list of PageData. buildPages then turns each PageData into a ComboView subclass
 * and installs a new ComboPagerAdapter over them. Each rebuild replaces pages and comboViews
 * together, so index i of both lists always refers to the same page. Taps on a page come back to
 * this view first, which highlights the tile before passing the tap to the outer delegate. The
 * category strip and the pager follow each other: a strip tap moves the pager, and a page change
 * scrolls the strip.
 */
package com.renrirel.milo.contentview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.renrirel.milo.MainActivity;
import com.renrirel.milo.R;
import com.renrirel.milo.contentview.categoryview.CategoryView;
import com.renrirel.milo.contentview.categoryview.OnCategoryClick;
import com.renrirel.milo.contentview.comboviews.ComboView;
import com.renrirel.milo.contentview.comboviews.OneComboView;
import com.renrirel.milo.contentview.comboviews.OnlyComboView;
import com.renrirel.milo.contentview.comboviews.OnlyContentsView;
import com.renrirel.milo.contentview.comboviews.TwoComboView;
import com.renrirel.milo.enums.ArrangedType;
import com.renrirel.milo.enums.CategoryType;
import com.renrirel.milo.limited.LimitedContent;
import com.renrirel.milo.limited.LimitedContentManager;
import com.renrirel.milo.limited.LimitedContentStatus;
import com.renrirel.milo.limited.LimitedTheme;
import com.renrirel.milo.model.ThemeManager;
import com.renrirel.milo.model.theme.ThemeModel;
import com.renrirel.milo.store.StoreActivity;
import com.renrirel.milo.view.detailfragment.DetailFragment;
import com.renrirel.milokit.accessory.MLIndexPath;
import com.renrirel.milokit.data.accessory.MLAccessoryModel;
import com.renrirel.milokit.data.combo.MLComboModel;

import java.util.ArrayList;

/**
 * The content panel under the camera: the category strip (store header, the limited theme, the
 * installed themes, request footer) over a pager of content pages. A theme's items are laid out
 * as LimitedTheme lays out the limited ones: combos three a page, a short last combo page topped
 * up with contents, then contents eight a page. A picked item is highlighted and handed to the
 * delegate.
 */
public class ContentView extends RelativeLayout implements OnCategoryClick, ComboView.Delegate, View.OnClickListener {

    /**
     * Receives every selection, after this panel has updated its own highlight.
     */
    private final ComboView.Delegate delegate;

    private CategoryView categoryView;
    private ViewPager viewPager;
    private Button doneButton;

    /** PageData of every page, in pager order. */
    private ArrayList pages = new ArrayList();
    /** The page views, parallel to pages. */
    ArrayList comboViews = new ArrayList();

    /**
     * The one highlighted tile, as a page view and a tile index within it; null and -1 mean no
     * tile is highlighted.
     */
    private ComboView highlightView = null;
    private int highlightIndex = -1;

    public ContentView(Context context, ComboView.Delegate delegate) {
        super(context);
        this.delegate = delegate;

        // Attaching to this view makes the layout's children its own, which the findViewById calls
        // below depend on.
        LayoutInflater.from(context).inflate(R.layout.content_view, this, true);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setBackgroundColor(ContextCompat.getColor(context, R.color.contentViewBackBlack));

        categoryView = (CategoryView) findViewById(R.id.content_view_category);
        viewPager = (ViewPager) findViewById(R.id.content_view_pager);
        doneButton = (Button) findViewById(R.id.content_view_done);

        categoryView.setOnCategoryItemClickListener(this);
        viewPager.addOnPageChangeListener(new PageChangeListener(this));
        doneButton.setOnClickListener(this);
    }

    /**
     * Lays the pages out from the themes; it may run off the UI thread, so the views are built on
     * the main looper.
     */
    public void loadContents() {
        // Only the arranging runs on the calling thread; buildPages, which creates views, is
        // posted, and the finished list is handed to it.
        final ArrayList arranged = arrangePages();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                buildPages(arranged);
            }
        });
    }

    /**
     * Rebuilds the strip and the pages after the themes or the limited contents changed.
     */
    public void refresh() {
        // Unlike loadContents, this builds views directly on the calling thread, and Android views
        // are only to be touched on the UI thread.
        buildPages(arrangePages());
        categoryView.setRefreshCategoryView();
    }

    public void checkRedDot() {
        categoryView.checkStoreVersion();
    }

    public void showDoneButton() {
        doneButton.setVisibility(View.VISIBLE);
    }

    public void hideDoneButton() {
        doneButton.setVisibility(View.INVISIBLE);
    }

    private ArrayList arrangePages() {
        ArrayList arranged = new ArrayList();
        // Counts the strip entries that have content: 0 is the limited theme when there is one,
        // and each installed theme follows it.
        int stripIndex = 0;

        LimitedContentManager limited = LimitedContentManager.getInstance();
        if (limited.hasLimitedTheme()) {
            // Each arranged list of the limited theme becomes one page with category -1, and its
            // contents are looked up by index. Its start is the first index, so every list needs
            // at least one index.
            for (Object item : limited.data.arrangedList) {
                LimitedTheme.ArrangedLimitedList list = (LimitedTheme.ArrangedLimitedList) item;
                ArrayList contents = new ArrayList();
                for (Object index : list.indexes) {
                    contents.add(limited.data.contents.get((Integer) index));
                }
                arranged.add(new PageData(list.type, -1, stripIndex, (Integer) list.indexes.get(0), list.thumbPathList, contents));
            }
            // All pages of the limited theme share a single strip entry, so the count moves
            // forward only once.
            stripIndex++;
        }

        ArrayList<ThemeModel> themes = ThemeManager.getInstance().themeModels;
        for (int category = 0; category < themes.size(); category++, stripIndex++) {
            ThemeModel theme = themes.get(category);
            ArrayList thumbs = new ArrayList();
            // Combo thumbnails come first and accessory thumbnails follow, so an item index below
            // comboCount refers to a combo.
            for (MLComboModel combo : theme.getComboModels()) {
                thumbs.add(combo.getData().getThumbPath());
            }
            int comboCount = thumbs.size();
            for (MLAccessoryModel content : theme.getAccessoryModels()) {
                thumbs.add(content.getData().getThumbPath());
            }
            arrangeTheme(arranged, category, stripIndex, comboCount, thumbs);
        }
        return arranged;
    }

    /**
     * Example with 7 combos and 10 contents: combo pages start at 0 (3 tiles), 3 (3) and 6 (1).
     * The last page becomes OneCombo and takes contents 7 to 12. One contents page then starts at
     * 13 with items 13 to 16. With no combos, last stays null and contents are paged from 0.
     */
    private static void arrangeTheme(ArrayList arranged, int category, int stripIndex, int comboCount, ArrayList thumbs) {
        int contentCount = thumbs.size() - comboCount;
        PageData last = null;
        for (int i = 0; i < comboCount; i += 3) {
            last = new PageData(ArrangedType.OnlyCombo, category, stripIndex, i,
                    new ArrayList(thumbs.subList(i, Math.min(i + 3, comboCount))), null);
            arranged.add(last);
        }

        int used = 0;
        // One combo on the last page takes up to six contents, two combos up to two.
        if (last != null && last.images.size() < 3) {
            boolean oneCombo = last.images.size() == 1;
            last.type = oneCombo ? ArrangedType.OneCombo : ArrangedType.TwoCombo;
            // Capping at contentCount keeps the subList below in range. For example, 5 combos and
            // 1 content give TwoCombo with used = 1, and no contents pages follow.
            used = Math.min(contentCount, oneCombo ? 6 : 2);
            last.images.addAll(thumbs.subList(comboCount, comboCount + used));
        }

        // Contents pages continue where the top-up stopped, so their start keeps the item
        // numbering going; the last page is cut off at thumbs.size().
        for (; used < contentCount; used += 8) {
            arranged.add(new PageData(ArrangedType.OnlyContents, category, stripIndex, comboCount + used,
                    new ArrayList(thumbs.subList(comboCount + used, Math.min(comboCount + used + 8, thumbs.size()))), null));
        }
    }

    private void buildPages(ArrayList arranged) {
        // Replacing both lists together keeps them parallel. The old highlight is dropped because
        // its view is discarded.
        pages = arranged;
        comboViews = new ArrayList();
        highlightView = null;
        highlightIndex = -1;

        for (Object item : pages) {
            PageData data = (PageData) item;
            ComboView view;
            // Any type other than the three combo kinds, including those of limited lists, gets an
            // OnlyContentsView.
            switch (data.type) {
                case OnlyCombo:
                    view = new OnlyComboView(getContext(), data.start, data.images);
                    break;
                case OneCombo:
                    view = new OneComboView(getContext(), data.start, data.images);
                    break;
                case TwoCombo:
                    view = new TwoComboView(getContext(), data.start, data.images);
                    break;
                default:
                    view = new OnlyContentsView(getContext(), data.start, data.images);
                    break;
            }
            // comboViewSelectedItem matches pages by category. callback routes a page's taps here
            // first. Theme pages pass null limited contents.
            view.category = data.category;
            view.callback = this;
            view.setLimitedContents(data.limitedContents);
            comboViews.add(view);
        }
        // A new adapter makes the pager load from the new comboViews; the adapter reads that field
        // at the moment the pager asks.
        viewPager.setAdapter(new ComboPagerAdapter(this));
    }

    /**
     * Clearing the previous tile first keeps at most one tile highlighted. Every page view must
     * implement HighLight, or the casts throw.
     */
    private void highlight(ComboView view, int index) {
        if (highlightView != null) {
            ((ComboView.HighLight) highlightView).highlightItem(highlightIndex, false);
        }
        highlightView = view;
        highlightIndex = index;
        ((ComboView.HighLight) view).highlightItem(index, true);
    }

    @Override
    public void comboViewSelectedItem(MLIndexPath indexPath) {
        // Finds the first page of the same category whose tiles cover the index. For example, a
        // page starting at 13 with 4 images covers 13 to 16, so index 15 highlights tile 2. When
        // nothing matches, the highlight stays as it was, but the delegate is still told.
        for (Object item : comboViews) {
            ComboView view = (ComboView) item;
            if (view.category == indexPath.category && indexPath.index >= view.page
                    && indexPath.index < view.page + view.images.size()) {
                highlight(view, indexPath.index - view.page);
                break;
            }
        }
        delegate.comboViewSelectedItem(indexPath);
    }

    @Override
    public void comboViewLimitedContentSelected(LimitedContent limitedContent) {
        // Only a downloaded content is put on; a tap on any other only retries or waits.
        if (limitedContent.status == LimitedContentStatus.Downloaded) {
            // A limited page is found by whether it contains the content; its position in
            // limitedContents is its tile, since they are kept in tile order.
            for (Object item : comboViews) {
                ComboView view = (ComboView) item;
                if (view.isLimitedContent() && view.limitedContents.contains(limitedContent)) {
                    highlight(view, view.limitedContents.indexOf(limitedContent));
                    break;
                }
            }
        }
        delegate.comboViewLimitedContentSelected(limitedContent);
    }

    /**
     * The header opens the store, an item shows the first page of its category, and the footer
     * opens the detail of the theme shown.
     */
    @Override
    public void onCategoryItemClick(CategoryType type, int position) {
        switch (type) {
            case Store:
                getContext().startActivity(new Intent(getContext(), StoreActivity.class));
                break;
            case ContentList:
                // Jumps to the first page whose strip entry is at or after position. An entry
                // without pages therefore lands on the next one, and when none qualifies the pager
                // stays where it is.
                for (int i = 0; i < pages.size(); i++) {
                    if (((PageData) pages.get(i)).stripIndex >= position) {
                        viewPager.setCurrentItem(i, false);
                        break;
                    }
                }
                categoryView.setCategoryScrollToItem(position);
                break;
            case Request:
                showDetail();
                break;
        }
    }

    /**
     * The limited theme has no detail, so the first theme stands for it.
     */
    private void showDetail() {
        ArrayList<ThemeModel> themes = ThemeManager.getInstance().themeModels;
        if (themes.isEmpty()) {
            return;
        }
        int index = 0;
        // The check keeps getCurrentItem from indexing an empty list. max turns the limited
        // theme's -1 into theme 0.
        if (pages.size() > 0) {
            index = Math.max(0, ((PageData) pages.get(viewPager.getCurrentItem())).category);
        }
        ThemeModel theme = themes.get(index);

        // DetailFragment reads these keys from its arguments.
        Bundle args = new Bundle();
        args.putInt("index", index);
        args.putString("themeID", theme.getID());
        args.putString("title", theme.getName());
        args.putString("description", theme.getDescription());
        args.putString("thumb", theme.getBigThumbName());

        // Replacing the frame and adding to the back stack lets Back remove the detail again.
        DetailFragment detailFragment = new DetailFragment();
        detailFragment.setArguments(args);

        ((Activity) getContext()).getFragmentManager().beginTransaction()
                .replace(R.id.frameLayout_detail_fragment, detailFragment)
                .addToBackStack("detail")
                .commit();
    }

    @Override
    public void onClick(View v) {
        // Closes the panel and brings the my-page button back enabled and visible.
        if (v.getId() == R.id.content_view_done) {
            MainActivity mainActivity = (MainActivity) getContext();
            mainActivity.hideSubView(true);
            mainActivity.myPageButton.setEnabled(true);
            mainActivity.myPageButton.setVisibility(View.VISIBLE);
            mainActivity.myPageButton.setBackgroundResource(R.drawable.menu_bg);
        }
    }

    /** One page as laid out: its kind, category, strip entry, first item, thumbnails, limited contents. */
    private static class PageData {
        /**
         * Not final, because arrangeTheme retypes a short last combo page.
         */
        ArrangedType type;
        final int category;
        final int stripIndex;
        final int start;
        final ArrayList images;
        final ArrayList limitedContents;

        PageData(ArrangedType type, int category, int stripIndex, int start, ArrayList images, ArrayList limitedContents) {
            this.type = type;
            this.category = category;
            this.stripIndex = stripIndex;
            this.start = start;
            this.images = images;
            this.limitedContents = limitedContents;
        }
    }

    /**
     * Hands the pager the same view objects held in comboViews, adding and removing them without
     * building new ones.
     */
    private static class ComboPagerAdapter extends PagerAdapter {
        private final ContentView contentView;

        ComboPagerAdapter(ContentView contentView) {
            this.contentView = contentView;
        }

        @Override
        public int getCount() {
            return contentView.comboViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = (View) contentView.comboViews.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /** Keeps the category strip on the category of the page shown. */
    private static class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        private final ContentView contentView;

        PageChangeListener(ContentView contentView) {
            this.contentView = contentView;
        }

        @Override
        public void onPageSelected(int position) {
            // Every page of a theme shares its strip entry, so paging within one theme keeps the
            // strip where it is.
            contentView.categoryView.setCategoryScrollToItem(((PageData) contentView.pages.get(position)).stripIndex);
        }
    }
}
