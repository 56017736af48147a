/*
 * An abstract panel with two tabs, a remove switch and a done button; it lays a single-row grid of
 * filter or foreground cells and leaves the reactions to subclasses through removeFilter,
 * onClickFilter and closeFilterView. The constructor inflates the layout, binds the views and
 * fills the grid with the filter adapter; a tab click swaps the adapter on the same GridView and
 * records the tab in currentFilterType. A tapped cell passes through FilterItemClickListener,
 * which stores it as pendingView, moves the active marking with activatePendingView and then calls
 * onClickFilter. Cells are found again by the tags "filter", "filterName" and "highlight" plus
 * their position, and highlightedIndex lets getView redraw the highlight when a cell is rebound.
 */
package com.renrirel.milo.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrirel.milo.R;
import com.renrirel.milo.enums.FilterType;
import com.renrirel.milokit.filter.MLFilterDataPool;
import com.renrirel.milokit.filter.MLFilterModel;
import com.renrirel.milokit.foreground.MLForegroundDataPool;

public abstract class FilterView extends LinearLayout implements View.OnClickListener, View.OnTouchListener {

    /**
     * The cell tapped last, set before activatePendingView reads it; while it is null,
     * enableRemoveButton(false) leaves every cell as it is.
     */
    View pendingView;
    /**
     * The cell currently marked as active; its marking is cleared on the next activation and by
     * setHighlighted.
     */
    View activeView;
    /**
     * Position of the last tapped cell, or -1 once the remove switch has been pressed.
     */
    int filterIndex = -1;
    GridView filterGrid;
    /**
     * Replaced by the label of each activated cell, so the next clear recolours that cell's name.
     */
    TextView activeLabel;
    RelativeLayout removeContainer;
    Context context;
    /**
     * The shown tab; it picks the data pool, decides whether a tap updates currentFilterIndex, and
     * is the type passed to removeFilter.
     */
    FilterType currentFilterType = FilterType.Filter;
    private Button doneButton;
    private ImageView removeIcon;
    private TextView titleText;
    private AdapterView.OnItemClickListener itemClickListener = new FilterItemClickListener(this);
    private LinearLayout filterTab, foregroundTab;
    private TextView filterTabLabel, foregroundTabLabel;

    /**
     * Highlighted filter cell, -1 for none; getView reads it so a rebound cell shows the highlight
     * again, but only on the filter tab.
     */
    int highlightedIndex = -1;

    /**
     * The filter grid: cell 0 is "none", cell i is filter i - 1 of MLFilterDataPool. Each cell is
     * tagged "filter" + i.
     */
    public GridView mFilterGridView;
    /**
     * The chosen filter cell, 0 for none.
     */
    public int currentFilterIndex = 0;

    /**
     * One id per filter cell, in grid order, as refreshFilterVisibility receives them.
     */
    static final int[] FILTER_BUTTON_IDS = {R.id.filterBtnNone, R.id.filterBtnMild, R.id.filterBtnMystic,
            R.id.filterBtnWhippedCream, R.id.filterBtnUnderwater, R.id.filterBtnDrawing, R.id.filterBtnSketch,
            R.id.filterBtnReeve, R.id.filterBtnNegative, R.id.filterBtnLighting, R.id.filterBtnSepia,
            R.id.filterBtnMetal, R.id.filterBtnReddish, R.id.filterBtnSummer, R.id.filterBtnGraffiti,
            R.id.filterBtnModern, R.id.filterBtnGreenish, R.id.filterBtnGray};

    /**
     * Both adapters are built once and reused on every tab switch; foregroundAdapter is
     * package-visible so RefreshRunnable can notify it.
     */
    private BaseAdapter filterAdapter = new FilterAdapter(this);
    BaseAdapter foregroundAdapter = new ForegroundAdapter(this);

    public FilterView(Context context) {
        super(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Attaching to this view makes the layout's children ours, which the findViewById calls
        // below rely on.
        inflater.inflate(R.layout.layout_filter_view, this, true);

        this.context = context;

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // consume all touches so they do not reach views underneath
        setOnTouchListener(this);

        filterGrid = (GridView)findViewById(R.id.gridview_filters);
        mFilterGridView = filterGrid;
        activeLabel = (TextView)findViewById(R.id.filter_cell_active_label);
        removeContainer = (RelativeLayout)findViewById(R.id.switcher_remove);
        doneButton = (Button)findViewById(R.id.done_button);
        removeIcon = (ImageView)findViewById(R.id.switcher_remove_icon);
        titleText = (TextView)findViewById(R.id.window_title_text);

        // Start in the nothing-chosen state: remove icon shown and title in the disabled colour.
        removeIcon.setVisibility(VISIBLE);
        titleText.setTextColor(ContextCompat.getColor(this.context, R.color.filter_text_disabled));

        filterGrid.setOnItemClickListener(itemClickListener);

        removeContainer.setOnClickListener(this);

        doneButton.setOnClickListener(this);

        filterTab = (LinearLayout) findViewById(R.id.tab_filter_container);
        foregroundTab = (LinearLayout)findViewById(R.id.tab_foreground_container);

        filterTab.setOnClickListener(this);
        foregroundTab.setOnClickListener(this);

        filterTabLabel = (TextView)findViewById(R.id.tab_filter_label);
        foregroundTabLabel = (TextView)findViewById(R.id.tab_foreground_label);

        // The filter tab is shown first, matching the default currentFilterType.
        populateFilterGrid();
    }

    /**
     * A panel that starts hidden; without the done button it is closed by its host.
     */
    public FilterView(Context context, boolean showDoneButton) {
        this(context);
        setVisibility(INVISIBLE);
        if (!showDoneButton)
            hideDoneButton();
    }

    public abstract void removeFilter(FilterType filterType);

    public abstract void onClickFilter(FilterType filterType, int i);

    public abstract void closeFilterView();

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.done_button:
                closeFilterView();
                break;
            case R.id.switcher_remove:
                // Reset the index, show the remove icon and unmark the pending cell before telling
                // the subclass which type to remove.
                filterIndex = -1;
                enableRemoveButton(false);
                removeFilter(currentFilterType);
                break;
            case R.id.tab_filter_container:
                currentFilterType = FilterType.Filter;
                titleText.setText(getResources().getString(R.string.view_title_select_filter));
                // Setting the adapter again rebuilds every cell for the chosen tab.
                populateFilterGrid();
                break;
            case R.id.tab_foreground_container:
                currentFilterType = FilterType.Foreground;
                titleText.setText(getResources().getString(R.string.view_title_select_foreground));
                populateForegroundGrid();
                break;

        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes every touch that reaches the panel itself.
        return true;
    }

    public void hideDoneButton() { doneButton.setVisibility(INVISIBLE); }

    public void showDoneButton() {
        doneButton.setVisibility(VISIBLE);
    }

    /**
     * The states are inverted: an active choice hides the remove icon and brightens the title,
     * while false restores the icon and unmarks the pending cell, and only if one was tapped.
     */
    public void enableRemoveButton(boolean isActive) {
        if (isActive) {
            removeIcon.setVisibility(INVISIBLE);
            titleText.setTextColor(ContextCompat.getColor(this.context, R.color.filter_text));
        }
        else {
            if (pendingView != null) {
                removeIcon.setVisibility(VISIBLE);
                titleText.setTextColor(ContextCompat.getColor(this.context, R.color.filter_text_disabled));

                pendingView.findViewById(R.id.filter_cell_active_drawable).setVisibility(INVISIBLE);
                activeLabel.setTextColor(ContextCompat.getColor(this.context, R.color.filter_text));
            }
        }
    }

    // clears the previously active cell and marks the pending cell as the active one
    static void activatePendingView(FilterView view) {
        // The old active cell is cleared before the pending one is marked; tapping the same cell
        // twice clears it and then marks it again.
        view.enableRemoveButton(true);

        if (view.activeView != null) {
            view.activeView.findViewById(R.id.filter_cell_active_drawable).setVisibility(INVISIBLE);
            view.activeLabel.setTextColor(ContextCompat.getColor(view.context, R.color.filter_text));
        }

        if (view.pendingView != null) {
            view.activeView = view.pendingView;
            view.pendingView.findViewById(R.id.filter_cell_active_drawable).setVisibility(VISIBLE);
            // From here activeLabel points at the tapped cell's name, so later resets recolour
            // that label.
            view.activeLabel = (TextView)view.pendingView.findViewById(R.id.filter_cell_active_label);
            view.activeLabel.setTextColor(ContextCompat.getColor(view.context, R.color.filter_text_disabled));
        }
    }

    public void setHighlighted(int highlight) {

        // findViewWithTag only finds cells the grid has currently created; a cell that is not
        // there is skipped, and getView fixes it on its next bind.
        if (highlightedIndex != -1) {
            TextView highlightedTextView = (TextView)filterGrid.findViewWithTag("filterName" + highlightedIndex);
            if (highlightedTextView != null) {

                View highlightedDrawable = filterGrid.findViewWithTag("highlight" + highlightedIndex);
                if (highlightedDrawable != null) {
                    highlightedTextView.setTextColor(ContextCompat.getColor(this.context, R.color.filter_text));
                    highlightedDrawable.setVisibility(INVISIBLE);
                }
            }
        }

        // Clear the tap marking so only the highlighted cell stays marked.
        if (activeView != null) {
            activeView.findViewById(R.id.filter_cell_active_drawable).setVisibility(INVISIBLE);
            activeLabel.setTextColor(ContextCompat.getColor(this.context, R.color.filter_text));

        }

        // Any value but -1 is stored even when no cell with that tag exists yet; getView then
        // draws the highlight on bind.
        if (highlight != -1) {
            highlightedIndex = highlight;
            removeIcon.setVisibility(INVISIBLE);
            titleText.setTextColor(ContextCompat.getColor(this.context, R.color.filter_text));

            TextView curHighlightTextView = (TextView)filterGrid.findViewWithTag("filterName" + highlight);
            if (curHighlightTextView != null) {

                View curHighlightDrawable = filterGrid.findViewWithTag("highlight" + highlight);
                if (curHighlightDrawable != null) {
                    curHighlightTextView.setTextColor(ContextCompat.getColor(this.context, R.color.filter_text_disabled));
                    curHighlightDrawable.setVisibility(VISIBLE);
                }
            }
        }
        else {
            // -1 returns the panel to the nothing-chosen state.
            removeIcon.setVisibility(VISIBLE);
            titleText.setTextColor(ContextCompat.getColor(this.context, R.color.filter_text_disabled));

            highlightedIndex = -1;
        }
    }

    private void populateFilterGrid() {
        // Width is one circle per column plus two borders: with 17 filters, a 60 px circle and a 2
        // px border it is 17*60 + 2*2 + 60 = 1084 px; each dimension is cast to int on its own,
        // dropping fractions.
        filterGrid.setLayoutParams(
            new RelativeLayout.LayoutParams(
                    MLFilterDataPool.getInstance(context).getSize() * (int)getResources().getDimension(R.dimen.circle_size)
                            + 2*(int)getResources().getDimension(R.dimen.filter_cell_border)
                            + (int)getResources().getDimension(R.dimen.circle_size),
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            )
        );

        filterGrid.setPadding(
                (int)getResources().getDimension(R.dimen.filter_cell_gap), 0,
                0, 0
        );
        // One column per cell, the none cell included, keeps every cell in a single row; the pool
        // size plus one must not exceed the 18 entries of FILTER_BUTTON_IDS, which taps index by
        // position.
        filterGrid.setNumColumns(MLFilterDataPool.getInstance(context).getSize() + 1);
        filterGrid.setAdapter(filterAdapter);


        // The shown tab's label takes filter_text_disabled and its background filter_bg_tab2; the
        // other tab takes the opposite pair.
        foregroundTabLabel.setTextColor(ContextCompat.getColor(this.context, R.color.filter_text));
        filterTabLabel.setTextColor(ContextCompat.getColor(this.context, R.color.filter_text_disabled));

        filterTab.setBackgroundColor(ContextCompat.getColor(context, R.color.filter_bg_tab2));
        foregroundTab.setBackgroundColor(ContextCompat.getColor(context, R.color.filter_bg_tab1));
    }

    final void populateForegroundGrid() {
        // Same width formula as the filter grid, computed from the foreground pool size.
        filterGrid.setLayoutParams(
                new RelativeLayout.LayoutParams(
                        MLForegroundDataPool.getInstance(context).getSize() * (int)getResources().getDimension(R.dimen.circle_size)
                                + 2*(int)getResources().getDimension(R.dimen.filter_cell_border)
                                + (int)getResources().getDimension(R.dimen.circle_size),
                        RelativeLayout.LayoutParams.WRAP_CONTENT
                )
        );

        filterGrid.setPadding(
                (int)getResources().getDimension(R.dimen.filter_cell_gap), 0,
                0, 0
        );
        // The foreground grid has no none cell, so its columns equal the pool size.
        filterGrid.setNumColumns(MLForegroundDataPool.getInstance(context).getSize());
        filterGrid.setAdapter(foregroundAdapter);

        foregroundTabLabel.setTextColor(ContextCompat.getColor(this.context, R.color.filter_text_disabled));
        filterTabLabel.setTextColor(ContextCompat.getColor(this.context, R.color.filter_text));

        filterTab.setBackgroundColor(ContextCompat.getColor(context, R.color.filter_bg_tab1));
        foregroundTab.setBackgroundColor(ContextCompat.getColor(context, R.color.filter_bg_tab2));
    }


    /**
     * Context must be an Activity for this cast; posting to the UI thread lets a caller on any
     * thread refresh the foreground cells.
     */
    public void refreshForeground() {
        ((Activity)context).runOnUiThread(new RefreshRunnable(this));
    }

    /**
     * Called with the cell's id from FILTER_BUTTON_IDS when a filter is chosen; hosts override it.
     */
    public void refreshFilterVisibility(int filterId) {
    }

    /**
     * Scrolls the grid's scrolling parent so that filter cell index is on screen.
     */
    public void setScrollFilter(int index) {
        // Found only if the cell has been created; the rectangle is the cell's own bounds, in its
        // own coordinates.
        View cell = filterGrid.findViewWithTag("filter" + index);
        if (cell != null)
            cell.requestRectangleOnScreen(new Rect(0, 0, cell.getWidth(), cell.getHeight()));
    }

    /**
     * Shows filter cell index as the chosen one.
     */
    public void drawFilterView(int index) {
        // Stores the index first, then clears old markings and highlights the new cell.
        currentFilterIndex = index;
        setHighlighted(index);
    }

    /**
     * A tapped cell becomes the active one and is handed to onClickFilter.
     */
    private static class FilterItemClickListener implements AdapterView.OnItemClickListener {
        private final FilterView filterView;

        FilterItemClickListener(FilterView filterView) {
            this.filterView = filterView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // pendingView and filterIndex must be set before activatePendingView, which reads
            // pendingView.
            filterView.pendingView = view;
            filterView.filterIndex = position;
            activatePendingView(filterView);
            if (filterView.currentFilterType == FilterType.Filter) {
                filterView.currentFilterIndex = position;
                // Only the filter tab updates currentFilterIndex and reports an id; position picks
                // the id from FILTER_BUTTON_IDS, whose 18 entries bound it.
                filterView.refreshFilterVisibility(FILTER_BUTTON_IDS[position]);
            }
            // Called on both tabs, after the marking has already moved.
            filterView.onClickFilter(filterView.currentFilterType, position);
        }
    }

    /**
     * The filter cells: "none", then every filter of MLFilterDataPool, each with its name.
     */
    private static class FilterAdapter extends BaseAdapter {
        final FilterView filterView;

        FilterAdapter(FilterView filterView) {
            this.filterView = filterView;
        }

        @Override
        public int getCount() {
            // One extra cell for "none" at position 0.
            return MLFilterDataPool.getInstance(filterView.context).getSize() + 1;
        }

        @Override
        public Object getItem(int position) {
            // Position 0 has no model and gives null, so getName handles it apart; position p maps
            // to pool item p - 1.
            return position == 0 ? null : MLFilterDataPool.getInstance(filterView.context).getItems().get(position - 1);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        String getName(int position) {
            return position == 0 ? filterView.getResources().getString(R.string.filter_none) : ((MLFilterModel) getItem(position)).name;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled convertView is reused instead of inflating a new cell.
            if (convertView == null)
                convertView = LayoutInflater.from(filterView.context).inflate(R.layout.filter_grid_item, parent, false);
            // Tags are set on every bind, so a recycled view takes its new position's tags, which
            // setHighlighted and setScrollFilter look up.
            convertView.setTag("filter" + position);

            TextView label = (TextView) convertView.findViewById(R.id.filter_cell_active_label);
            label.setTag("filterName" + position);
            label.setText(getName(position));
            View highlight = convertView.findViewById(R.id.filter_cell_active_drawable);
            highlight.setTag("highlight" + position);

            // Redraws the highlight from highlightedIndex; on the foreground tab every cell is
            // drawn unmarked.
            boolean highlighted = filterView.currentFilterType == FilterType.Filter && position == filterView.highlightedIndex;
            highlight.setVisibility(highlighted ? VISIBLE : INVISIBLE);
            label.setTextColor(ContextCompat.getColor(filterView.context, highlighted ? R.color.filter_text_disabled : R.color.filter_text));
            return convertView;
        }
    }

    /**
     * The foreground cells: every foreground of MLForegroundDataPool, each with its name.
     */
    private static class ForegroundAdapter extends FilterAdapter {
        /**
         * getView is inherited, so foreground cells get the same tags and markings code, with
         * position mapped directly to the pool with no none cell.
         */
        ForegroundAdapter(FilterView filterView) {
            super(filterView);
        }

        @Override
        public int getCount() {
            return MLForegroundDataPool.getInstance(filterView.context).getSize();
        }

        @Override
        public Object getItem(int position) {
            return MLForegroundDataPool.getInstance(filterView.context).getData(position);
        }

        @Override
        String getName(int position) {
            // The name comes from the foreground item's info.
            return MLForegroundDataPool.getInstance(filterView.context).getData(position).info.name;
        }
    }

    /**
     * Holds the panel so run() can reach foregroundAdapter on the UI thread.
     */
    private static class RefreshRunnable implements Runnable {
        private final FilterView filterView;

        RefreshRunnable(FilterView filterView) {
            this.filterView = filterView;
        }

        @Override
        public void run() {
            // Makes the grid rebind its cells if the foreground adapter is the one set.
            filterView.foregroundAdapter.notifyDataSetChanged();
        }
    }
}
