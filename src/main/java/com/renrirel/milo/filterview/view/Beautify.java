/*
 * Runs the beauty page, which has two sides: a horizontal list of five presets (none, then 1 to 4)
 * and a tune view with a row of five beautify buttons and a row of five slim buttons, each row
 * marking its chosen level with an icon. The saved pair comes from MLPreference at construction,
 * with level3 as the default. It sets the icons at once and the highlighted preset after the
 * list's first layout. Picking a preset saves that preset's pair. A tune button combines both
 * rows' indices into a pair, highlights the matching preset or none, then saves. FilterView
 * switches sides through goTune.
 */
package com.renrirel.milo.filterview.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renrirel.milo.MainActivity;
import com.renrirel.milo.R;
import com.renrirel.milokit.utils.MLBeautifyLevels;
import com.renrirel.milokit.utils.MLPreference;

import java.util.ArrayList;

public class Beautify extends RelativeLayout implements View.OnClickListener {

    /**
     * Holds the "beautifyLevel" and "slimLevel" keys read in initViews and written in saveLevel.
     */
    private MLPreference preference;
    /**
     * BeautifyItem rows in list order. A row's position is also its index into
     * MLBeautifyLevels.levels and the number highlightLevel passes for that preset.
     */
    ArrayList items;
    RecyclerView recyclerView;

    /**
     * Public container of the two level rows; goTune swaps it with the preset list.
     */
    public ViewGroup tuneView;

    private ImageView beautifyIcon0, beautifyIcon1, beautifyIcon2, beautifyIcon3, beautifyIcon4;
    private ImageView slimIcon0, slimIcon1, slimIcon2, slimIcon3, slimIcon4;

    /**
     * Marks that no preset row is highlighted; used when the current pair matches no preset.
     */
    private final int NONE = -1;
    /**
     * The highlighted list row, or NONE. It starts at 0 as an int default and is shared by
     * highlightItem and the adapter's onClick.
     */
    int selectedIndex;
    /**
     * Icons in level order: entry i marks level i. Filled in initViews.
     */
    private ArrayList beautifyIcons = new ArrayList();
    private ArrayList slimIcons = new ArrayList();
    /**
     * The level each row's icon currently marks. Both start at 0, before the saved levels are
     * applied.
     */
    private int beautifyIndex = 0;
    private int slimIndex = 0;

    public Beautify(Context context) {
        super(context);
        // The preferences must exist before initViews, which reads the saved levels first.
        preference = new MLPreference(this.getContext());
        initViews();
    }

    public Beautify(Context context, AttributeSet attrs) {
        super(context, attrs);
        preference = new MLPreference(this.getContext());
        initViews();
    }

    private void initViews() {

        // If nothing is saved yet, the level3 preset's values are used.
        final int beautifyLevel = preference.getValue("beautifyLevel", MLBeautifyLevels.level3.beautify);
        final int slimLevel = preference.getValue("slimLevel", MLBeautifyLevels.level3.slim);


        LayoutInflater.from(getContext()).inflate(R.layout.beautify, this, true);
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        items = new ArrayList();
        // Row 0 is the off preset with a localized label. Rows 1 to 4 are numbered to match the
        // indices highlightLevel uses.
        BeautifyItem defItem = new BeautifyItem(Beautify.this, R.drawable.beautify_turn_off_img, this.getContext().getString(R.string.none));
        items.add(defItem);
        items.add(new BeautifyItem(Beautify.this, R.drawable.beauty_level1, "1"));
        items.add(new BeautifyItem(Beautify.this, R.drawable.beauty_level2, "2"));
        items.add(new BeautifyItem(Beautify.this, R.drawable.beauty_level3, "3"));
        items.add(new BeautifyItem(Beautify.this, R.drawable.beauty_level4, "4"));

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);

        recyclerView = (RecyclerView) findViewById(R.id.beautify_list);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter reads items directly, so the list must be complete before this call.
        recyclerView.setAdapter(new BeautifyAdapter());

        // Posted because the list has no child views until it has been laid out, and highlightItem
        // needs the row's holder.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                // The saved pair's preset is highlighted, or none when it matches no preset; the
                // camera already has the pair, so nothing is saved again.
                highlightLevel(new MLBeautifyLevels.MLBeautifyLevel(slimLevel, beautifyLevel));
            }
        });

        tuneView = (ViewGroup)findViewById(R.id.beautify_tune_view);

        beautifyIcon0 = (ImageView) findViewById(R.id.beautify_icon0);
        beautifyIcon1 = (ImageView) findViewById(R.id.beautify_icon1);
        beautifyIcon2 = (ImageView) findViewById(R.id.beautify_icon2);
        beautifyIcon3 = (ImageView) findViewById(R.id.beautify_icon3);
        beautifyIcon4 = (ImageView) findViewById(R.id.beautify_icon4);

        slimIcon0 = (ImageView) findViewById(R.id.slim_icon0);
        slimIcon1 = (ImageView) findViewById(R.id.slim_icon1);
        slimIcon2 = (ImageView) findViewById(R.id.slim_icon2);
        slimIcon3 = (ImageView) findViewById(R.id.slim_icon3);
        slimIcon4 = (ImageView) findViewById(R.id.slim_icon4);

        // All ten level buttons share this view's onClick, which tells them apart by id.
        findViewById(R.id.beautify_level0).setOnClickListener(this);
        findViewById(R.id.beautify_level1).setOnClickListener(this);
        findViewById(R.id.beautify_level2).setOnClickListener(this);
        findViewById(R.id.beautify_level3).setOnClickListener(this);
        findViewById(R.id.beautify_level4).setOnClickListener(this);

        findViewById(R.id.slim_level0).setOnClickListener(this);
        findViewById(R.id.slim_level1).setOnClickListener(this);
        findViewById(R.id.slim_level2).setOnClickListener(this);
        findViewById(R.id.slim_level3).setOnClickListener(this);
        findViewById(R.id.slim_level4).setOnClickListener(this);

        // List order sets the level each icon stands for, positions 0 to 4.
        beautifyIcons.add(beautifyIcon0);
        beautifyIcons.add(beautifyIcon1);
        beautifyIcons.add(beautifyIcon2);
        beautifyIcons.add(beautifyIcon3);
        beautifyIcons.add(beautifyIcon4);

        slimIcons.add(slimIcon0);
        slimIcons.add(slimIcon1);
        slimIcons.add(slimIcon2);
        slimIcons.add(slimIcon3);
        slimIcons.add(slimIcon4);

        // The saved values are used directly as icon indices, so only levels 0 to 4 get a visible
        // marker.
        showSlimIcon(slimLevel);
        showBeautifyIcon(beautifyLevel);
    }

    /**
     * Takes FilterView's current mode and returns the next one. With true it hides the list, shows
     * the tune view and returns false; with false it does the reverse and returns true. GONE lets
     * the visible side take the full space.
     */
    public boolean goTune(boolean tuneMode) {
        if(tuneMode) {
            recyclerView.setVisibility(View.GONE);
            tuneView.setVisibility(View.VISIBLE);
            return false;
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            tuneView.setVisibility(View.GONE);
            return true;
        }
    }

    /**
     * Shows only the icon at index and records it in beautifyIndex. If index equals the recorded
     * value nothing is touched, so at startup a saved level of 0 leaves the icons as inflated. An
     * index outside 0 to 4, e.g. 7, matches no i: every icon is hidden and the old beautifyIndex
     * stays.
     */
    private void showBeautifyIcon(int index) {
        if (beautifyIndex != index) {
            for (int i = 0; i < beautifyIcons.size(); i++) {
                if (i == index) {
                    beautifyIndex = i;
                    ((View) beautifyIcons.get(i)).setVisibility(View.VISIBLE);
                } else {
                    ((View) beautifyIcons.get(i)).setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Same rule for the slim row, recording slimIndex. The loop bound comes from beautifyIcons,
     * which also has five entries.
     */
    private void showSlimIcon(int index) {
        if (slimIndex != index) {
            for (int i = 0; i < beautifyIcons.size(); i++) {
                if (i == index) {
                    slimIndex = i;
                    ((View) slimIcons.get(i)).setVisibility(View.VISIBLE);
                } else {
                    ((View) slimIcons.get(i)).setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Moves the highlight circle and white label from selectedIndex to index. The old row is
     * cleared only if it has a laid-out holder. The new row's holder is used without a check, so
     * the list must already be laid out, which is why initViews posts its first call. With NONE,
     * selectedIndex becomes NONE only when the old row's holder exists.
     */
    private void highlightItem(int index) {
        if (index != NONE) {
            if (recyclerView.findViewHolderForLayoutPosition(selectedIndex) != null) {
                ((BeautifyAdapter.ViewHolder) recyclerView.findViewHolderForLayoutPosition(selectedIndex)).highlight.setVisibility(View.INVISIBLE);
                ((BeautifyAdapter.ViewHolder) recyclerView.findViewHolderForLayoutPosition(selectedIndex)).name.setTextColor(ContextCompat.getColor(getContext(), R.color.grey));
            }
            selectedIndex = index;
            ((BeautifyAdapter.ViewHolder) recyclerView.findViewHolderForLayoutPosition(selectedIndex)).highlight.setVisibility(View.VISIBLE);
            ((BeautifyAdapter.ViewHolder) recyclerView.findViewHolderForLayoutPosition(selectedIndex)).name.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        } else if (recyclerView.findViewHolderForLayoutPosition(selectedIndex) != null) {
            ((BeautifyAdapter.ViewHolder) recyclerView.findViewHolderForLayoutPosition(selectedIndex)).highlight.setVisibility(View.INVISIBLE);
            ((BeautifyAdapter.ViewHolder) recyclerView.findViewHolderForLayoutPosition(selectedIndex)).name.setTextColor(ContextCompat.getColor(getContext(), R.color.grey));
            selectedIndex = index;
        }
    }

    private void highlightLevel(MLBeautifyLevels.MLBeautifyLevel level ) {
        // Checks the pair against level0 to level4 in order and highlights the first preset whose
        // beautify and slim values both match. For example, a pair equal to level2's highlights
        // row 2. A pair that matches none clears the highlight.
        if ( MLBeautifyLevels.level0.beautify == level.beautify && MLBeautifyLevels.level0.slim == level.slim) {
            highlightItem(0);
        } else if ( MLBeautifyLevels.level1.beautify == level.beautify &&  MLBeautifyLevels.level1.slim == level.slim) {
            highlightItem(1);
        } else if ( MLBeautifyLevels.level2.beautify == level.beautify && MLBeautifyLevels.level2.slim == level.slim) {
            highlightItem(2);
        } else if ( MLBeautifyLevels.level3.beautify == level.beautify &&  MLBeautifyLevels.level3.slim == level.slim) {
            highlightItem(3);
        } else if ( MLBeautifyLevels.level4.beautify == level.beautify && MLBeautifyLevels.level4.slim == level.slim) {
            highlightItem(4);
        }
        else{
            highlightItem(NONE);
        }
    }

    private void saveLevel(MLBeautifyLevels.MLBeautifyLevel level ) {
        // Writes both keys, which initViews reads back on the next construction, then hands the
        // pair to the camera fragment through the hosting MainActivity.
        preference.put( "beautifyLevel", level.beautify  );
        preference.put( "slimLevel", level.slim   );
        ((MainActivity )getContext()).mCameraFragment.setBeautifyLevel(level);
    }

    @Override
    public void onClick(View view) {

        // Moves only the pressed row's icon; the other row keeps its index.
        switch ( view.getId() ) {
            case R.id.beautify_level0:
                showBeautifyIcon(0);
                break;
            case R.id.beautify_level1:
                showBeautifyIcon(1);
                break;
            case R.id.beautify_level2:
                showBeautifyIcon(2);
                break;
            case R.id.beautify_level3:
                showBeautifyIcon(3);
                break;
            case R.id.beautify_level4:
                showBeautifyIcon(4);
                break;
            case R.id.slim_level0:
                showSlimIcon(0);
                break;
            case R.id.slim_level1:
                showSlimIcon(1);
                break;
            case R.id.slim_level2:
                showSlimIcon(2);
                break;
            case R.id.slim_level3:
                showSlimIcon(3);
                break;
            case R.id.slim_level4:
                showSlimIcon(4);
                break;
        }

        // The pair is built from both rows' recorded indices, slim first as the constructor takes
        // them. For example, beautify 2 with slim 4 gives the pair (slim 4, beautify 2), so
        // indices double as level values.
        MLBeautifyLevels.MLBeautifyLevel level = new MLBeautifyLevels.MLBeautifyLevel(slimIndex,beautifyIndex);

        highlightLevel( level );
        // Saves on every press, including a press on the level already chosen.
        saveLevel( level );
    }

    /**
     * Feeds the preset list. Row clicks come to this adapter's onClick, not to Beautify.onClick.
     */
    final class BeautifyAdapter extends RecyclerView.Adapter implements OnClickListener {
        private BeautifyAdapter() {}

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_list_item_with_text, parent, false);
            itemView.setOnClickListener(this);
            return new ViewHolder(itemView);
        }

        @Override
        public final int getItemCount() {
            return items.size();
        }

        @Override
        public final void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            Beautify.BeautifyAdapter.ViewHolder viewHolder = (Beautify.BeautifyAdapter.ViewHolder) holder;

            // Binding sets only the image and label. The highlight circle is changed only by
            // highlightItem and onClick.
            Glide.with(getContext())
                    .load(((BeautifyItem) items.get(position)).imageResId)
                    .fitCenter()
                    .into(viewHolder.image);
            viewHolder.name.setText(((BeautifyItem) items.get(position)).name);
        }

        @Override
        public final void onClick(View view) {
            // Tapping the row already highlighted does nothing, so no save happens.
            if (selectedIndex != recyclerView.getChildLayoutPosition(view)) {
                if (recyclerView.findViewHolderForLayoutPosition(selectedIndex) != null) {
                    ((Beautify.BeautifyAdapter.ViewHolder) recyclerView.findViewHolderForLayoutPosition(selectedIndex)).highlight.setVisibility(View.INVISIBLE);
                    ((Beautify.BeautifyAdapter.ViewHolder) recyclerView.findViewHolderForLayoutPosition(selectedIndex)).name.setTextColor(ContextCompat.getColor(getContext(), R.color.grey));
                }
                // The clicked row is on screen, so its holder exists for the highlight below.
                selectedIndex = recyclerView.getChildLayoutPosition(view);
                ((Beautify.BeautifyAdapter.ViewHolder) recyclerView.findViewHolderForLayoutPosition(selectedIndex)).highlight.setVisibility(View.VISIBLE);
                ((Beautify.BeautifyAdapter.ViewHolder) recyclerView.findViewHolderForLayoutPosition(selectedIndex)).name.setTextColor(ContextCompat.getColor(getContext(), R.color.white));

                // Row i applies MLBeautifyLevels.levels[i]; the tune icons are then moved using
                // that preset's values.
                saveLevel(MLBeautifyLevels.levels[selectedIndex]);
                showSlimIcon(MLBeautifyLevels.levels[selectedIndex].beautify);
                showBeautifyIcon(MLBeautifyLevels.levels[selectedIndex].slim);
            }
        }

        /**
         * Caches the image, highlight circle and label that image_list_item_with_text provides.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public ImageView image;
            public ImageView highlight;
            public TextView name;

            public ViewHolder(View itemView) {
                super(itemView);

                image = (ImageView) itemView.findViewById(R.id.image_list_item_image);
                highlight = (ImageView) itemView.findViewById(R.id.image_list_item_highlight_circle);
                name = (TextView) itemView.findViewById(R.id.image_list_item_name);
            }
        }
    }

    /** One preset of the list: its image and label. */
    static class BeautifyItem {
        /**
         * The drawable that Glide loads into the row.
         */
        final int imageResId;
        final String name;

        BeautifyItem(Beautify beautify, int imageResId, String name) {
            this.imageResId = imageResId;
            this.name = name;
        }
    }
}
