package com.renrirel.milo.contentview.categoryview;

import com.renrirel.milo.enums.CategoryType;

/**
 * Hears a tap on the category strip: the store header, a category item or the request footer.
 */
public interface OnCategoryClick {
    /**
     * ContentView compares position with each page's strip index to pick the page to show.
     */
    void onCategoryItemClick(CategoryType type, int position);
}
