/*
 * Track picker panel: a one-row grid of the tracks in MLMusicPool's model, a remove button, a
 * close button, and a volume SeekBar with two icons that sit in the hosting Activity's window
 * rather than inside this panel. Grid taps go through MusicItemClickListener, which stores the
 * tapped view in currentItemView, calls updateSelection(MUSIC) and then musicViewSelectedMusic.
 * Remove calls musicViewPushedRemoveButton and then updateSelection(NONE). updateSelection keeps
 * previousSelectedView and selectedItemText so the last highlighted item can be cleared on the
 * next change, and selectMusic drives the same path as a real tap.
 */
package com.renrirel.milo.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renrirel.milo.R;
import com.renrirel.milo.enums.MusicSelectedType;
import com.renrirel.milokit.music.MLMusicPool;

/**
 * Music picker panel; subclasses receive selection, volume, remove and close events through the
 * abstract methods. The context must be an Activity whose window holds the volume controls.
 */
public abstract class MusicView extends LinearLayout implements View.OnClickListener {

        public MusicView(Context context) {
            super(context);
            this.context = context;
            // The cast requires an Activity context; the volume controls below are looked up in
            // its window, so they must already be in its content when this panel is built.
            this.postActivity = (Activity) context;
            LayoutInflater.from(context).inflate(R.layout.music_view, this, true);
            this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            minVolumeIcon = (ImageView) postActivity.findViewById(R.id.minVolumeIcon);
            maxVolumeIcon = (ImageView) postActivity.findViewById(R.id.maxVolumeIcon);
            this.removeButtonLayout = (RelativeLayout) findViewById(R.id.removeButtonLayout);
            this.closeButton = (Button) findViewById(R.id.closeBtn);
            this.removeIcon = (ImageView) findViewById(R.id.removeIcon);
            this.titleText = (TextView) findViewById(R.id.musiclibrary);
            this.volumeSeekBar = (SeekBar) postActivity.findViewById(R.id.volumeControlSeekBar);
            this.removeButtonLayout.setOnClickListener(this);
            this.closeButton.setOnClickListener(this);
            // The volume listener, item listener and adapter fields get their values from
            // initializers that run right after super(), so they already exist here although they
            // are declared further down.
            this.volumeSeekBar.setOnSeekBarChangeListener(volumeChangeListener);
            this.volumeSeekBar.setPadding((int) getResources().getDimension(R.dimen.seekbar_padding), 0, (int) getResources().getDimension(R.dimen.seekbar_padding), 0);
            this.volumeSeekBar.setThumbOffset((int) getResources().getDimension(R.dimen.seekbar_padding));
            this.musicGrid = (GridView) findViewById(R.id.itemGridView);
            this.musicGrid.setOnItemClickListener(itemClickListener);
            // Width is thumbnail width times track count, plus two item paddings, plus one more
            // thumbnail width; with 5 tracks, a 100px thumbnail and 10px padding that is 500 + 20
            // + 100 = 620px.
            this.musicGrid.setLayoutParams(new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.post_item_view_thumbnail_width)
                * MLMusicPool.getInstance().getModel().size() + (int) getResources().getDimension(R.dimen.post_item_view_padding)
                * 2 + (int) getResources().getDimension(R.dimen.post_item_view_thumbnail_width), LayoutParams.MATCH_PARENT));
            this.musicGrid.setPadding((int) getResources().getDimension(R.dimen.music_grid_left_padding), 0, 0, 0);
            // One column per track keeps every track in a single row.
            this.musicGrid.setNumColumns(MLMusicPool.getInstance().getModel().size());
            this.musicGrid.setAdapter(musicAdapter);
        }

        private Activity postActivity;
        private GridView musicGrid;
        private RelativeLayout removeButtonLayout;
        private Button closeButton;
        private ImageView removeIcon;
        private TextView titleText;

        private TextView selectedItemText;
        
        private SeekBar volumeSeekBar;

        ImageView minVolumeIcon;
        ImageView maxVolumeIcon;

        boolean musicSelected = false;

        // Delegation
        public abstract void musicViewSelectedMusic(int position);

        public abstract void musicViewChangedVolume(float volume);

        public abstract void musicViewPushedRemoveButton();

        public abstract void musicViewPushedCloseButton();

        Context context;
        View currentItemView;
        private View previousSelectedView;
        private SeekBar.OnSeekBarChangeListener volumeChangeListener = new VolumeChangeListener(this);
        private AdapterView.OnItemClickListener itemClickListener = new MusicItemClickListener(this);
        private BaseAdapter musicAdapter = new MusicListAdapter(this);

        /**
         * Only the panel's look changes here; the subclass callbacks are fired by the callers, not
         * by this method.
         */
        final void updateSelection(MusicSelectedType type) {
            switch (type) {
            case NONE:
                musicSelected = false;
                removeIcon.setVisibility(View.VISIBLE);
                titleText.setTextColor(ContextCompat.getColor(context, R.color.white));
                minVolumeIcon.setImageResource(R.drawable.btn_music_min2_selector);
                // null until an item was tapped: Remove can come first
                if (currentItemView != null) {
                    currentItemView.findViewById(R.id.selectedCheckImage).setVisibility(View.INVISIBLE);
                    selectedItemText.setTextColor(getResources().getColor(R.color.text_color_normal));
                }
                break;
            case MUSIC:
                musicSelected = true;
                removeIcon.setVisibility(View.INVISIBLE);
                titleText.setTextColor(ContextCompat.getColor(context, R.color.text_color_normal));
                minVolumeIcon.setImageResource(R.drawable.btn_music_min_selector);

                // Clears the check on the item highlighted before; when the same item is tapped
                // twice this is the same view, and the steps below check it again.
                if (previousSelectedView != null) {
                    previousSelectedView.findViewById(R.id.selectedCheckImage).setVisibility(View.INVISIBLE);
                    selectedItemText.setTextColor(getResources().getColor(R.color.text_color_normal));
                }

                // Records this item as the one to clear next time; selectedItemText is only
                // assigned here, so it is non-null whenever currentItemView is.
                if (currentItemView != null) {
                    previousSelectedView = currentItemView;
                    currentItemView.findViewById(R.id.selectedCheckImage).setVisibility(View.VISIBLE);
                    selectedItemText = (TextView) currentItemView.findViewById(R.id.musicTitleText);
                    selectedItemText.setTextColor(ContextCompat.getColor(context, R.color.white));
                }
                break;
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.removeButtonLayout:
                // The subclass hears about the removal before the panel drops its highlight and
                // shows the remove icon.
                musicViewPushedRemoveButton();
                updateSelection(MusicSelectedType.NONE);
                break;
            case R.id.closeBtn:
                musicViewPushedCloseButton();
                break;
            default:
                break;
            }
        }

        /**
         * Selects the track at position as if it had been tapped.
         */
        public void selectMusic(int position) {
            // getChildAt counts only child views currently in the grid, so when position has none
            // the listener gets a null view: the selection callback still fires but no item is
            // checked.
            musicGrid.performItemClick(musicGrid.getChildAt(position), position, musicGrid.getItemIdAtPosition(position));
        }

        private static class MusicItemClickListener implements AdapterView.OnItemClickListener {
            private final MusicView musicView;

            MusicItemClickListener(MusicView musicView) {
                this.musicView = musicView;
            }

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stored first because updateSelection reads currentItemView; the subclass is told
                // last, after the highlight has moved.
                musicView.currentItemView = view;
                musicView.updateSelection(MusicSelectedType.MUSIC);
                musicView.musicViewSelectedMusic(position);
            }
        }
    }
