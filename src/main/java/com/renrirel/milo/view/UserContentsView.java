/*
 * Bottom-library entry that previews the user's own picks in four slots: hat, eyes, nose and
 * sticker. Each slot shows the chosen item's thumbnail or an empty placeholder. itemIndexes holds
 * one index per slot, in that order, into the matching pool list, with -1 for none.
 * refreshThumbnails turns it into images, and a tap hands the four indexes to the host Context,
 * which must implement UserContentsViewDelegate. It also implements Indicator for its selection
 * bar.
 */
package com.renrirel.milo.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.renrirel.milo.R;
import com.renrirel.milo.utils.Indicator;
import com.renrirel.milokit.data.accessory.MLAccessoryDataPool;
import com.renrirel.milokit.data.accessory.MLAccessoryModel;
import com.renrirel.milokit.data.sticker.MLStickerDataPool;
import com.renrirel.milokit.data.sticker.MLStickerModel;

import java.util.ArrayList;

public class UserContentsView extends LinearLayout implements Indicator {
    View selectionIndicator;
    final UserContentsViewDelegate delegate;
    /**
     * The array always has four entries: [0] hat, [1] eyes, [2] nose, [3] sticker. The array
     * passed in is stored as is, so removeItems also writes -1 into the caller's array.
     */
    int[] itemIndexes;
    private ImageView hatView, eyesView, noseView, stickerView;
    public LinearLayout userContentsView;
    private ArrayList hatItems, eyesItems, noseItems, stickerItems;
    private Context context;

    public UserContentsView(Context context, int[] itemIndexes) {
        super(context);
        this.context = context;
        this.itemIndexes = itemIndexes;

        // The pools are read before inflating because initViews calls refreshThumbnails, which
        // indexes these lists.
        loadItems();

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.user_contents_view_layout, this, true);

        initViews();

        // Cast last, so a Context without UserContentsViewDelegate fails only after the layout and
        // thumbnails are set up.
        delegate = (UserContentsViewDelegate) context;
    }

    private void loadItems() {
        hatItems = MLAccessoryDataPool.getInstance(context).getItems("hat");
        eyesItems = MLAccessoryDataPool.getInstance(context).getItems("eyes");
        noseItems = MLAccessoryDataPool.getInstance(context).getItems("nose");
        stickerItems = MLStickerDataPool.getInstance(context).getItems();
    }

    private void initViews() {
        hatView = (ImageView) findViewById(R.id.bottom_library_user_contents_hat_imageview);
        eyesView = (ImageView) findViewById(R.id.bottom_library_user_contents_eyes_imageview);
        noseView = (ImageView) findViewById(R.id.bottom_library_user_contents_nose_imageview);
        stickerView = (ImageView) findViewById(R.id.bottom_library_user_contents_sticker_imageview);
        selectionIndicator = findViewById(R.id.bottom_library_user_contents_indicator_view);
        userContentsView = (LinearLayout) findViewById(R.id.bottom_library_user_contents_layout);

        refreshThumbnails();

        userContentsView.setOnClickListener(new UserContentsOnClickListener(this));
    }

    private void refreshThumbnails() {
        // Example: {2, -1, -1, 0} loads hat item 2 and sticker item 0 into framed slots and shows
        // the eyes and nose placeholders. A non -1 index is used directly on its list, so it must
        // be in range for that pool.
        if (itemIndexes[0] == -1) {
            // The bitmap is cleared so a slot going from filled to empty does not keep the old
            // thumbnail drawn over the placeholder background.
            hatView.setImageBitmap(null);
            hatView.setBackgroundResource(R.drawable.bottom_library_user_contents_hat_opac);
        } else {
            hatView.setBackgroundResource(R.drawable.bottom_library_user_contents_item_frame);
            Glide.with(context).load(((MLAccessoryModel) hatItems.get(itemIndexes[0])).getData().getThumbPath()).into(hatView);
        }

        if (itemIndexes[1] == -1) {
            eyesView.setImageBitmap(null);
            eyesView.setBackgroundResource(R.drawable.bottom_library_user_contents_eyes_opac);
        } else {
            eyesView.setBackgroundResource(R.drawable.bottom_library_user_contents_item_frame);
            Glide.with(context).load(((MLAccessoryModel) eyesItems.get(itemIndexes[1])).getData().getThumbPath()).into(eyesView);
        }

        if (itemIndexes[2] == -1) {
            noseView.setImageBitmap(null);
            noseView.setBackgroundResource(R.drawable.bottom_library_user_contents_nose_opac);
        } else {
            noseView.setBackgroundResource(R.drawable.bottom_library_user_contents_item_frame);
            Glide.with(context).load(((MLAccessoryModel) noseItems.get(itemIndexes[2])).getData().getThumbPath()).into(noseView);
        }

        if (itemIndexes[3] == -1) {
            stickerView.setImageBitmap(null);
            stickerView.setBackgroundResource(R.drawable.bottom_library_user_contents_sticker_opac);
        } else {
            stickerView.setBackgroundResource(R.drawable.bottom_library_user_contents_item_frame);
            Glide.with(context).load(((MLStickerModel) stickerItems.get(itemIndexes[3])).getData().getThumbPath()).into(stickerView);
        }
    }

    @Override
    public void buttonEnabled(boolean value) {
        userContentsView.setEnabled(value);
    }

    @Override
    public void defaultBackground() {
        selectionIndicator.setBackgroundResource(R.drawable.bottom_library_item_indicator_default);
    }

    /**
     * Returns the stored array itself, so a caller's writes change what the next tap reports.
     */
    public int[] getItemIndexes() {
        return this.itemIndexes;
    }

    @Override
    public void indicatorInvisible() {
        selectionIndicator.setVisibility(INVISIBLE);
    }

    @Override
    public void indicatorVisible() {
        selectionIndicator.setVisibility(VISIBLE);
    }

    /**
     * Reaches the same state refreshThumbnails draws for an all -1 array, without a refresh, and
     * writes -1 into the stored array in place.
     */
    public void removeItems() {
        hatView.setImageBitmap(null);
        hatView.setBackgroundResource(R.drawable.bottom_library_user_contents_hat_opac);

        eyesView.setImageBitmap(null);
        eyesView.setBackgroundResource(R.drawable.bottom_library_user_contents_eyes_opac);

        noseView.setImageBitmap(null);
        noseView.setBackgroundResource(R.drawable.bottom_library_user_contents_nose_opac);

        stickerView.setImageBitmap(null);
        stickerView.setBackgroundResource(R.drawable.bottom_library_user_contents_sticker_opac);

        itemIndexes[0] = -1;
        itemIndexes[1] = -1;
        itemIndexes[2] = -1;
        itemIndexes[3] = -1;
    }

    @Override
    public void selectedBackground() {
        selectionIndicator.setBackgroundResource(R.drawable.bottom_library_item_indicator_selected);
    }

    /**
     * Replaces the stored array reference and redraws all four slots from it.
     */
    public void setItems(int[] itemIndexes) {
        this.itemIndexes = itemIndexes;
        refreshThumbnails();
    }

    public interface UserContentsViewDelegate {
        void userContentsViewOnClick(int hatIndex, int eyesIndex, int noseIndex, int stickerIndex);
    }

    private static class UserContentsOnClickListener implements OnClickListener {
        private final UserContentsView userContentsView;

        UserContentsOnClickListener(UserContentsView userContentsView) {
            this.userContentsView = userContentsView;
        }

        @Override
        public void onClick(View v) {
            // Read at tap time, so the host receives whatever setItems or removeItems left in the
            // array.
            int[] indexes = userContentsView.itemIndexes;
            userContentsView.delegate.userContentsViewOnClick(indexes[0], indexes[1], indexes[2], indexes[3]);
        }
    }
}
