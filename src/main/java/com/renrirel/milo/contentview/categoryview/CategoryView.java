/*
 * Wraps a horizontal RecyclerView of CategoryAdapter rows and forwards its clicks to an outer
 * listener, with one subtracted from each position for the header. setCategoryScrollToItem moves
 * the selection to a category and scrolls so it stays in view. It then rebinds the new item, which
 * clears the old highlight through the view the adapter saved. setRefreshCategoryView rebuilds the
 * list from the theme sources and resets scroll and selection to the first category.
 */
package com.renrirel.milo.contentview.categoryview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.renrirel.milo.R;
import com.renrirel.milo.enums.CategoryType;
import com.renrirel.milokit.utils.MLPreference;

public class CategoryView extends RelativeLayout implements OnCategoryClick{


    private RecyclerView recyclerView = null;
    /**
     * Adapter position of the first category, just after the header.
     */
    private final int defaultIndex = 1;
    private OnCategoryClick categoryClickListener = null;

    private LinearLayoutManager layoutManager = null;
    private CategoryAdapter adapter = null;


    public CategoryView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // Inflated into this layout, so v is this view and the list is found inside it.
        View v = LayoutInflater.from(this.getContext()).inflate(R.layout.category_view, this, true);
        recyclerView = (RecyclerView)v.findViewById(R.id.theme_list);

        this.layoutManager = new LinearLayoutManager(this.getContext(), LinearLayoutManager.HORIZONTAL, false);
        this.adapter = new CategoryAdapter(this.getContext());
        // Adapter clicks come back here first so the position can be shifted before reaching the
        // outer listener.
        this.adapter.setOnItemClickListener(CategoryView.this);

        // No item animator, so notifyItemChanged repaints the selection without a change
        // animation.
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

    }

    public void checkStoreVersion(){

        MLPreference preference = new MLPreference(this.getContext());

        // Null until the header has been bound once; after that the dot follows the same
        // preference flag the adapter uses.
        if(this.adapter.getRedDot()!=null) {
            if(preference.getValue("NEW_CONTENT_v2_3", true)){
                this.adapter.getRedDot().setVisibility(View.VISIBLE);
            }
            else{
                this.adapter.getRedDot().setVisibility(View.INVISIBLE);
            }
        }

    }

    @Override
    public void onCategoryItemClick(CategoryType type, int position) {
        // The header gives -1, the first category 0 and the footer the category count. The outer
        // listener has to be set before the first click.
        categoryClickListener.onCategoryItemClick(type, position-1);
    }

    public void setCategoryScrollToItem(int index){

        // Does nothing until some item has been highlighted, since the item width comes from that
        // view.
        if(adapter.getBeforeItemView()!=null) {
            // Converts a category index to an adapter position: index 2 becomes 3.
            int selectIndex = index + 1;

            int itemWidth = adapter.getBeforeItemView().getWidth();

            // Moving right: if the target is already fully visible, e.g. selectIndex 3 with last
            // fully visible 4, nudge one item width; otherwise jump to it.
            if (adapter.getSelectedIndex() < selectIndex) {

				// 보이는 포지션이 새로 선택된 아이템의 index 가 같거나 크면 스크롤링
                if (selectIndex <= layoutManager.findLastCompletelyVisibleItemPosition()) {

                    recyclerView.smoothScrollBy(itemWidth, 0);



                } else {

                    recyclerView.scrollToPosition(selectIndex);

                }

            } else if (adapter.getSelectedIndex() > selectIndex) {

				// Scrolls one width left when the new index is at or after the first fully visible one
                if (selectIndex >= layoutManager.findFirstCompletelyVisibleItemPosition()) {

                    recyclerView.smoothScrollBy(-itemWidth, 0);

                } else {

                    recyclerView.scrollToPosition(selectIndex);

                }
            } else {

                // Same selection as before: only make sure it is in view.
                recyclerView.scrollToPosition(selectIndex);

            }


            adapter.setSelectedIndex(selectIndex);
            // Rebinding only the new item is enough, since its bind clears the colors of the old
            // one.
            adapter.notifyItemChanged(selectIndex);
        }
    }

    public void setOnCategoryItemClickListener(OnCategoryClick listener){
        this.categoryClickListener = listener;
    }

    public void setRefreshCategoryView(){
        this.layoutManager.scrollToPosition(0);
        // Resets to position 1 and the start of the list, then rebuilds and rebinds every row.
        this.adapter.setSelectedIndex(defaultIndex);
        this.adapter.refreshData();
        this.adapter.notifyDataSetChanged();
    }
}
