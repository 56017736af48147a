/*
 * Feeds a horizontal category strip with three kinds of row: position 0 is a header that opens the
 * store, positions 1 to n show one category each, and position n+1 is a footer for requests.
 * refreshData builds the category list from the limited theme, when one exists, followed by every
 * theme from ThemeManager. The constructor runs refreshData, so the list exists before
 * getItemCount is called. Clicks go to one OnCategoryClick listener with a CategoryType and the
 * raw adapter position. CategoryView reads and sets the selected position and the last highlighted
 * item layout while it scrolls.
 */
package com.renrirel.milo.contentview.categoryview;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renrirel.milo.R;
import com.renrirel.milo.contentview.categoryview.viewholder.HolderFooter;
import com.renrirel.milo.contentview.categoryview.viewholder.HolderHeader;
import com.renrirel.milo.contentview.categoryview.viewholder.HolderItem;
import com.renrirel.milo.enums.CategoryType;
import com.renrirel.milo.limited.LimitedContentManager;
import com.renrirel.milo.limited.LimitedTheme;
import com.renrirel.milo.model.ThemeManager;
import com.renrirel.milo.model.theme.ThemeModel;
import com.renrirel.milokit.utils.MLPreference;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter {


    private Context context = null;

    /**
     * Built by refreshData; entries are CategoryModel, with the limited theme, if any, at index 0.
     */
    private ArrayList categories;

    /**
     * Adapter position of the highlighted category, not a list index; 1 is the first category
     * after the header.
     */
    private int selectedIndex = 1;

    OnCategoryClick onItemClickListener = null;

    /**
     * Cached from the header when it is bound, so it stays null until the header has been shown
     * once; CategoryView reads it through getRedDot.
     */
    ImageView redDot = null;


    /**
     * Layout of the item most recently highlighted; the next highlight resets its colors, and
     * CategoryView reads its width as the item width.
     */
    private RelativeLayout beforeItemView = null;

    public CategoryAdapter(Context context) {
        this.context = context;
        refreshData();
    }

    public RelativeLayout getBeforeItemView() {
        return beforeItemView;
    }

    @Override
    public int getItemCount() {
        // Two extra rows for header and footer: with 4 categories the count is 6, positions 0 to
        // 5.
        return categories.size()+2;
    }

    // 0: header, 1: category item, 2: footer
    @Override
    public int getItemViewType(int position) {
        int viewType = 0;

        if(position != 0){

            // The footer follows the theme items: 3 themes plus a limited theme put it at 3+1+1 =
            // 5. This equals categories.size()+1 only while ThemeManager's list matches what
            // refreshData last read.
            int footerPosition = ThemeManager.getInstance().themeModels.size()+1;

            if(LimitedContentManager.getInstance().hasLimitedTheme()) {
                footerPosition+=1;
            }

            if(footerPosition==position){
                viewType=2;
            }
            else {
                viewType = 1;
            }

        }

        return viewType;
    }

    public ImageView getRedDot() {
        return redDot;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if(holder instanceof HolderHeader){
            HolderHeader header = (HolderHeader)holder;

            // The flag defaults to true, so the dot shows until false is stored under this key.
            MLPreference preference = new MLPreference(this.context);
            this.redDot = (ImageView)header.itemView.findViewById(R.id.redDot);

            if(preference.getValue("NEW_CONTENT_v2_3", true)){
                this.redDot.setVisibility(View.VISIBLE);
            }
            else{
                this.redDot.setVisibility(View.INVISIBLE);
            }

            header.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onItemClickListener!=null){
                        // position is the value captured at bind time; for the header it is 0.
                        onItemClickListener.onCategoryItemClick(CategoryType.Store, position);
                    }
                }
            });
        }
        else if(holder instanceof HolderItem){
            final HolderItem item = (HolderItem)holder;

            // Shift past the header: adapter position 1 reads category 0.
            int dataPosition = position-1;//포지션 체크


            CategoryModel model = (CategoryModel) categories.get(dataPosition);

            item.getThemeNameTv().setText(model.getName());
            Glide.with(this.context).load(model.getThumbName()).asBitmap().fitCenter().into(item.getThumbIv());


            // Only the selected position is painted with the highlight colors; CategoryView calls
            // notifyItemChanged for it after setSelectedIndex.
            if(position == selectedIndex){

                // Repaint the previously highlighted view in the default colors first, so only one
                // item looks selected.
                if(beforeItemView != null){
                    beforeItemView.setBackgroundColor(ContextCompat.getColor(context, R.color.contentViewBackBlack));
                    TextView beforeTextView = ((TextView)beforeItemView.findViewById(R.id.categoryTitleTV));
                    beforeTextView.setTextColor(ContextCompat.getColor(context, R.color.categoryBackWhite));
                }
                item.getItemLayout().setBackgroundColor(ContextCompat.getColor(this.context, 2131558423));
                item.getThemeNameTv().setTextColor(ContextCompat.getColor(this.context, 2131558422));

                // Remember this layout so the next selection can clear it.
                beforeItemView = item.getItemLayout();

            }
            else{
                //카테고리 default 바탕색상
                item.getItemLayout().setBackgroundColor(ContextCompat.getColor(context, R.color.contentViewBackBlack));
                //카테고리 텍스트 색상
                item.getThemeNameTv().setTextColor(ContextCompat.getColor(this.context, R.color.categoryBackWhite));
            }

            item.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onItemClickListener!=null){
                        // CategoryView subtracts 1, so its listener gets the category's list
                        // index.
                        onItemClickListener.onCategoryItemClick(CategoryType.ContentList, position);
                    }
                }
            });
        }
        else if(holder instanceof HolderFooter){
            HolderFooter footer = (HolderFooter)holder;
            footer.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onItemClickListener != null){
                        onItemClickListener.onCategoryItemClick(CategoryType.Request, position);
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder vh = null;
        // viewType comes from getItemViewType: 0 header, 1 category, 2 footer.
        if(viewType == 0){
            // attachToRoot is false because RecyclerView attaches the holder's view itself.
            vh = new HolderHeader(LayoutInflater.from(parent.getContext()).inflate(R.layout.category_view_item_header, parent, false));
        }
        else if(viewType == 1){
            vh = new HolderItem(LayoutInflater.from(parent.getContext()).inflate(R.layout.category_view_item, parent, false));
        }
        else if(viewType == 2){
            vh = new HolderFooter(LayoutInflater.from(parent.getContext()).inflate(R.layout.category_view_item_footer, parent, false));
        }

        return vh;
    }

    public void refreshData(){

        // Always starts from a fresh list; callers must call notifyDataSetChanged afterwards, as
        // CategoryView.setRefreshCategoryView does.
        this.categories = new ArrayList();

        // The limited theme goes first so it sits right after the header.
        if(LimitedContentManager.getInstance().hasLimitedTheme()){
            LimitedTheme limitedTheme = LimitedContentManager.getInstance().data;
            CategoryModel model = new CategoryModel(limitedTheme.name, limitedTheme.thumbName);
            this.categories.add(model);
        }

        for(ThemeModel model : ThemeManager.getInstance().themeModels){
            // Each theme contributes its name and its small thumbnail.
            CategoryModel cateModel = new CategoryModel(model.getName(), model.getSmallThumbName());
            this.categories.add(cateModel);
        }
    }

    public void setOnItemClickListener(OnCategoryClick listener){
        this.onItemClickListener = listener;
    }

    public void setSelectedIndex(int index) {
        // Only stores the value; the highlight moves when the affected item is rebound.
        selectedIndex = index;
    }
}
