/*
 * Shows a theme's details together with a combo grid and a content grid, built in one of two ways
 * depending on the host activity. Under MainActivity it reads an installed theme from
 * ThemeManager, and a category strip lets the user switch theme, open the store, or open the
 * reorder screen, with a warning first when clips are recorded. Tapping a grid item there sends an
 * index path to the activity and removes the fragment. Under StoreActivity it fetches the store
 * item's info XML, rebuilds both grids from the parsed asset names with thumbnails loaded from the
 * server, and drives the download button from DownloadManager, forwarding progress to an optional
 * delegate. themeIndex is the state the adapters share; it is -1 when the fragment has no
 * arguments.
 */
package com.renrirel.milo.view.detailfragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.renrirel.milo.MainActivity;
import com.renrirel.milo.R;
import com.renrirel.milo.contentview.categoryview.CategoryView;
import com.renrirel.milo.contentview.categoryview.OnCategoryClick;
import com.renrirel.milo.dialog.WarningDialog;
import com.renrirel.milo.enums.CategoryType;
import com.renrirel.milo.limited.LimitedContentManager;
import com.renrirel.milo.model.ThemeManager;
import com.renrirel.milo.network.ServerProtocol;
import com.renrirel.milo.network.callback.DownloadStatusCallback;
import com.renrirel.milo.network.helper.NetworkStatusUtils;
import com.renrirel.milo.network.tasks.download.DownloadManager;
import com.renrirel.milo.network.tasks.download.DownloadStatus;
import com.renrirel.milo.network.tasks.download.DownloadTask;
import com.renrirel.milo.reorder.ReorderActivity;
import com.renrirel.milo.store.StoreActivity;
import com.renrirel.milo.store.model.StoreModel;
import com.renrirel.milo.util.ViewHolder;
import com.renrirel.milo.util.XMLPullParserHandlerForStore;
import com.renrirel.milo.view.TriggerHintView;
import com.renrirel.milokit.accessory.MLIndexPath;
import com.renrirel.milokit.utils.MLGlobalData;

import java.io.ByteArrayInputStream;

import cz.msebera.android.httpclient.Header;

public class DetailFragment extends Fragment implements OnCategoryClick {

    /**
     * Store theme ID taken from the arguments; the store download button checks it against the
     * installed theme IDs.
     */
    String themeId;
    /**
     * Title, description and thumb come from the arguments and are shown only under StoreActivity;
     * installed themes take their text and image from ThemeManager instead.
     */
    private String title;
    private String description;
    private String thumb;
    /**
     * Index into ThemeManager's themes under MainActivity, or into StoreModel's entries under
     * StoreActivity; the adapters read it each time they draw.
     */
    int themeIndex;

    ExpandableHeightGridView themeGridView;
    ExpandableHeightGridView contentGridView;
    /**
     * Both are replaced by refresh and by the store info response handler, which set the new
     * adapters on the grids.
     */
    BaseAdapter comboAdapter, contentAdapter;

    private ImageView thumbView;
    private TextView titleView;
    private TextView descriptionView;

    private Button backButton;
    private Button downloadButton;
    ProgressBar downloadProgress;
    ProgressBar loadingProgress;
    DetailHintView hintView;
    CategoryView categoryView;

    /**
     * Set from getActivity in onCreateView; the adapters, launchActivity and the download UI all
     * go through it, so it must be set before any of them runs.
     */
    Context context;

    /**
     * Optional; while it is null, download events update only this fragment's button and progress
     * bar.
     */
    DownloadStatusCallback downloadStatusCallback;
    /**
     * Set only when the store info response arrives; the store adapters read it, so they are
     * created only after that point.
     */
    XMLPullParserHandlerForStore storeParser;

    private View rootView;

    /**
     * Created when the fragment is constructed, before any view exists; each listener only reads
     * the fragment's fields later, when it is clicked.
     */
    private AdapterView.OnItemClickListener themeItemClickListener = new ThemeItemClickListener(this);
    private AdapterView.OnItemClickListener contentItemClickListener = new ContentItemClickListener(this);

    private void bindThemeInfo() {
        // Skips binding when no index was given, since get(-1) would throw.
        if (themeIndex != -1) {
            Glide.with(getActivity()).load(ThemeManager.getInstance().themeModels.get(themeIndex).getBigThumbName()).into(thumbView);
            titleView.setText(ThemeManager.getInstance().themeModels.get(themeIndex).getName());
            descriptionView.setText(ThemeManager.getInstance().themeModels.get(themeIndex).getDescription());
        }
    }

    // Removes the fragment and pops the back stack
    static void removeFragment(DetailFragment fragment) {
        // Commits the removal, then pops the back stack at once; popBackStackImmediate also
        // executes pending transactions, so the removal takes effect inside this call.
        fragment.getFragmentManager().beginTransaction().remove(fragment).commit();
        fragment.getFragmentManager().popBackStackImmediate();
    }

    final void launchActivity(Class c) {
        // The intent is built from the stored context, so it can only be used after onCreateView
        // has set that context.
        Intent i = new Intent(context, c);
        context.startActivity(i);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    public void onCategoryItemClick(final CategoryType type, final int index) {

        switch (type) {

            case Store:
                launchActivity(StoreActivity.class);
                break;
            case ContentList:

                // The strip lists the limited theme first; it has no detail.
                int limited = LimitedContentManager.getInstance().hasLimitedTheme() ? 1 : 0;
                if (index < limited) {
                    break;
                }
                // Maps the strip position to a theme index: with a limited theme, strip position 3
                // gives themeIndex 2; without one, position 3 gives themeIndex 3.
                themeIndex = index - limited;

                ((ComboGridViewAdapter) comboAdapter).setThemeIndex(themeIndex);
                // Both grids redraw: the combo adapter uses the index just passed to it, and the
                // content adapter reads the fragment's themeIndex field.
                comboAdapter.notifyDataSetChanged();
                contentAdapter.notifyDataSetChanged();

                // The strip scrolls by its own position, index, not by the theme index.
                categoryView.setCategoryScrollToItem(index);
                bindThemeInfo();
                break;
            case Request:

                ((MainActivity) context).mCameraFragment.removeContent(true);

                // With any clips recorded, the reorder screen waits for the dialog's answer; with
                // none it opens at once.
                if (MLGlobalData.getInstance().getClipsSize() > 0) {
                    final WarningDialog dialog = new WarningDialog(context);
                    dialog.setOnRequestResultListener(new WarningDialogResultListener(this, dialog));
                    dialog.show();

                    dialog.confirmButtonExist(true);
                    dialog.setContentText("", context.getString(2131165259));
                    dialog.setButtonText(context.getString(2131165262), context.getString(2131165261));
                } else {
                    ((MainActivity) context).bottomViewContainer.setVisibility(View.INVISIBLE);
                    // As in the dialog path, the bottom container is hidden before the reorder
                    // screen opens.
                    launchActivity(ReorderActivity.class);
                }
                break;
            default:
                break;
        }

    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // Inflated without attaching to the container; the returned view is added by the fragment
        // framework.
        rootView = layoutInflater.inflate(2130968635, viewGroup, false);

        // Set up theme information. Without arguments the index falls back to -1.
        try {
            // Only a missing Bundle throws and falls back to -1; if the Bundle lacks "index",
            // getInt returns 0 instead.
            themeIndex = getArguments().getInt("index");
            themeId = getArguments().getString("themeID");
            title = getArguments().getString("title");
            description = getArguments().getString("description");
            thumb = getArguments().getString("thumb");
        } catch (NullPointerException e) {
            themeIndex = -1;
        }

        // Get the current activity
        context = getActivity();

        thumbView = (ImageView) rootView.findViewById(R.id.detail_fragment_thumb);
        titleView = (TextView) rootView.findViewById(R.id.detail_fragment_title);
        descriptionView = (TextView) rootView.findViewById(R.id.detail_fragment_description);
        hintView = (DetailHintView) rootView.findViewById(R.id.hintview_detail);

        downloadButton = (Button) rootView.findViewById(R.id.detail_fragment_download_button);
        categoryView = (CategoryView) rootView.findViewById(R.id.detail_fragment_categoryview);
        backButton = (Button) rootView.findViewById(R.id.detail_fragment_back_button);
        downloadProgress = (ProgressBar) rootView.findViewById(R.id.detail_fragment_download_progress_bar);
        themeGridView = (ExpandableHeightGridView) rootView.findViewById(R.id.detail_fragment_combogridview);
        contentGridView = (ExpandableHeightGridView) rootView.findViewById(R.id.detail_fragment_contentgridview);
        loadingProgress = (ProgressBar) rootView.findViewById(R.id.detail_fragment_loading_progress_bar);

        backButton.setOnClickListener(new BackButtonClickListener(this));

        // Context is MainActivity
        if (context instanceof MainActivity) {

            bindThemeInfo();

            // Installed themes always start in the done state, so the button is enabled.
            setDownloadButtonUI(DownloadStatus.done);

            // The combo adapter keeps its own copy of the index, which onCategoryItemClick updates
            // through setThemeIndex; the content adapter reads the fragment field directly.
            comboAdapter = new ComboGridViewAdapter(context, themeIndex, hintView);
            contentAdapter = new ContentGridViewAdapter(this);

            themeGridView.setOnItemClickListener(themeItemClickListener);
            contentGridView.setOnItemClickListener(contentItemClickListener);

            categoryView.setOnCategoryItemClickListener(this);
            // Posted to the strip rather than run now, so the scroll takes place after the current
            // setup has finished.
            categoryView.post(new CategoryViewPostRunnable(this));
            downloadButton.setOnClickListener(new DownloadButtonClickListener(this));

        }

        // Context is StoreActivity
        else if (context instanceof StoreActivity) {

            // Request the theme info of the store item
            AsyncHttpClient storeInfoClient = new AsyncHttpClient();
            // Until this response arrives, comboAdapter and contentAdapter are still null, so the
            // grids below start without adapters.
            storeInfoClient.get(StoreModel.getInstance().getStoreData(themeIndex).getInfoURL(), null, new StoreInfoResponseHandler(this));

            // The header is filled from the arguments straight away, while the grids wait for the
            // response.
            if (themeIndex != -1) {
                Glide.with(getActivity()).load(thumb).into(thumbView);
                titleView.setText(title);
                descriptionView.setText(description);
            }

            // Customize download button
            downloadButton.setOnClickListener(new StoreDownloadButtonClickListener(this));

            // Hide category view
            categoryView.setVisibility(View.GONE);

            // Customize progress bar
            downloadProgress = (ProgressBar) rootView.findViewById(R.id.detail_fragment_download_progress_bar);

            DownloadStatus status;
            // Looks up any running task by the store entry's theme ID, to decide the button's
            // starting state.
            DownloadTask task = DownloadManager.getInstance().getTask(StoreModel.getInstance().getStoreData(themeIndex).getThemeID());

            // Decides the state in this order: installed gives done; an active download gives
            // downloading; anything else gives ready.
            if (ThemeManager.getInstance().getThemeIDList().contains(StoreModel.getInstance().getStoreData(themeIndex).getThemeID())) {
                status = DownloadStatus.done;
            } else if (task != null && task.getDownloadStatus() == DownloadStatus.downloading) {
                status = DownloadStatus.downloading;
                // Registers a new listener so that an active download started elsewhere also
                // reports its progress to this fragment's button.
                DownloadManager.getInstance().setListener(themeId, new DownloadStatusListener(this));
            } else {
                status = DownloadStatus.ready;
            }
            setDownloadButtonUI(status);

        }

        // Under MainActivity these are the local adapters; under StoreActivity they stay null
        // until StoreInfoResponseHandler sets new ones.
        themeGridView.setAdapter(comboAdapter);
        contentGridView.setAdapter(contentAdapter);
        themeGridView.setExpanded(true);
        contentGridView.setExpanded(true);

        // The listener only watches for touches that close the hint pages and lets the scroll view
        // handle every touch as well.
        rootView.findViewById(R.id.detail_fragment_scrollview).setOnTouchListener(new StoreTouchListener(this));

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    public void refresh() {
        // Always goes back to the first theme and builds new adapters instead of calling
        // setThemeIndex on the old ones.
        themeIndex = 0;
        bindThemeInfo();
        comboAdapter = new ComboGridViewAdapter(context, themeIndex, hintView);
        contentAdapter = new ContentGridViewAdapter(this);
        themeGridView.setAdapter(comboAdapter);
        contentGridView.setAdapter(contentAdapter);

        themeGridView.setExpanded(true);
        contentGridView.setExpanded(true);

        comboAdapter.notifyDataSetChanged();
        contentAdapter.notifyDataSetChanged();
        // Rebuilds the category strip so it matches the theme list after the refresh.
        categoryView.setRefreshCategoryView();
    }

    public void setDownloadButtonUI(DownloadStatus status) {
        // Each of the three states first resets the progress to 0; a status matching none of them
        // changes nothing.
        if (DownloadStatus.ready == status) {
            downloadProgress.setProgress(0);
            downloadProgress.setVisibility(View.INVISIBLE);
            downloadButton.setBackgroundResource(2130837810);
            downloadButton.setText(context.getString(2131165367));
            downloadButton.setTextColor(ContextCompat.getColor(context, 2131558459));
            downloadButton.setEnabled(true);
        } else if (DownloadStatus.downloading == status) {
            // Only the downloading state shows the bar and disables the button, which stops a
            // second download from being started while one runs.
            downloadProgress.setProgress(0);
            downloadProgress.setVisibility(View.VISIBLE);
            downloadButton.setBackgroundResource(2130837810);
            downloadButton.setText(context.getString(2131165398));
            downloadButton.setTextColor(ContextCompat.getColor(context, 2131558429));
            downloadButton.setEnabled(false);
        } else if (DownloadStatus.done == status) {
            downloadProgress.setProgress(0);
            downloadProgress.setVisibility(View.INVISIBLE);
            // The done state uses its own background and stays enabled: in the main view its click
            // closes the fragment, and in the store it returns early.
            downloadButton.setBackgroundResource(2130837811);
            downloadButton.setText(context.getString(2131165368));
            downloadButton.setTextColor(ContextCompat.getColor(context, 2131558429));
            downloadButton.setEnabled(true);
        }
    }

    public void setOnDownloadStatusDelegate(DownloadStatusCallback callback) {
        // Holds a single callback, replaced on each call; every DownloadStatusListener event is
        // forwarded to it.
        downloadStatusCallback = callback;
    }

    /**
     * A combo of the theme goes on the camera, and the camera shows again.
     */
    static class ThemeItemClickListener implements AdapterView.OnItemClickListener {
        final DetailFragment fragment;

        ThemeItemClickListener(DetailFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ((MainActivity) fragment.context).comboViewSelectedItem(new MLIndexPath(fragment.themeIndex, position));
            removeFragment(fragment);
        }
    }

    /**
     * A content of the theme goes on the camera; in an index path the contents follow the combos.
     */
    static class ContentItemClickListener implements AdapterView.OnItemClickListener {
        final DetailFragment fragment;

        ContentItemClickListener(DetailFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Contents are numbered after the combos: with 4 combos, the content at position 1
            // becomes the index path (themeIndex, 5).
            int comboCount = ThemeManager.getInstance().themeModels.get(fragment.themeIndex).getComboModels().size();
            ((MainActivity) fragment.context).comboViewSelectedItem(new MLIndexPath(fragment.themeIndex, comboCount + position));
            removeFragment(fragment);
        }
    }

    static class BackButtonClickListener implements View.OnClickListener {
        final DetailFragment fragment;

        BackButtonClickListener(DetailFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            removeFragment(fragment);
        }
    }

    /**
     * Scrolls the laid-out category strip to the theme shown.
     */
    static class CategoryViewPostRunnable implements Runnable {
        final DetailFragment fragment;

        CategoryViewPostRunnable(DetailFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            // Reverses the mapping used in onCategoryItemClick: with a limited theme, themeIndex 2
            // scrolls the strip to position 3.
            fragment.categoryView.setCategoryScrollToItem(fragment.themeIndex + (LimitedContentManager.getInstance().hasLimitedTheme() ? 1 : 0));
        }
    }

    /**
     * An installed theme has nothing left to download: the button leads back to the camera.
     */
    static class DownloadButtonClickListener implements View.OnClickListener {
        final DetailFragment fragment;

        DownloadButtonClickListener(DetailFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            removeFragment(fragment);
        }
    }

    /**
     * Downloads the store theme shown, unless it is installed already.
     */
    static class StoreDownloadButtonClickListener implements View.OnClickListener {
        final DetailFragment fragment;

        StoreDownloadButtonClickListener(DetailFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            // Checked at click time against the themeId argument, so a theme installed after the
            // view was built also returns here.
            if (ThemeManager.getInstance().getThemeIDList().contains(fragment.themeId)) {
                return;
            }
            // The button switches to downloading, and so is disabled, before the download is
            // requested.
            fragment.setDownloadButtonUI(DownloadStatus.downloading);
            // The download is keyed by themeIndex, which comes back as the position in each
            // callback.
            DownloadManager.getInstance().startDownload(fragment.context, fragment.themeIndex, new DownloadStatusListener(fragment));
        }
    }

    /**
     * Shows the download on the button and its progress bar, and passes it on to the store list.
     */
    static class DownloadStatusListener implements DownloadStatusCallback {
        final DetailFragment fragment;

        DownloadStatusListener(DetailFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onSuccess(int position) {
            // The button is updated first, then the delegate, if one is set, receives the same
            // position.
            fragment.setDownloadButtonUI(DownloadStatus.done);
            if (fragment.downloadStatusCallback != null) {
                fragment.downloadStatusCallback.onSuccess(position);
            }
        }

        @Override
        public void onProgress(int position, int percent) {
            // The percentage is also stored on the StoreModel entry at that position, so it
            // remains there after this fragment's view is gone.
            StoreModel.getInstance().getStoreData(position).setProgress(percent);
            fragment.downloadProgress.setProgress(percent);
            if (fragment.downloadStatusCallback != null) {
                fragment.downloadStatusCallback.onProgress(position, percent);
            }
        }

        @Override
        public void onFailure(int position) {
            // Failure returns the button to ready, so it is enabled again for another attempt.
            fragment.setDownloadButtonUI(DownloadStatus.ready);
            if (fragment.downloadStatusCallback != null) {
                fragment.downloadStatusCallback.onFailure(position);
            }
        }
    }

    /**
     * A touch on the details closes the hint pages.
     */
    static class StoreTouchListener implements View.OnTouchListener {
        final DetailFragment fragment;

        StoreTouchListener(DetailFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Acts only on the first touch of a gesture, and only while the hint pages are
            // showing.
            if (event.getAction() == MotionEvent.ACTION_DOWN && fragment.hintView.getVisibility() == View.VISIBLE) {
                fragment.hintView.stopPaging();
                fragment.hintView.setVisibility(View.GONE);
            }
            // Returning false leaves the touch unconsumed, so the scroll view still scrolls.
            return false;
        }
    }

    /**
     * With clips recorded, the reorder screen opens only once the user agrees to lose them.
     */
    static class WarningDialogResultListener implements WarningDialog.OnRequestResultListener {
        final DetailFragment fragment;
        final WarningDialog dialog;

        WarningDialogResultListener(DetailFragment fragment, WarningDialog dialog) {
            this.fragment = fragment;
            this.dialog = dialog;
        }

        @Override
        public void OnRequest(boolean result) {
            // True means the user agreed; the dialog is dismissed whatever the answer.
            if (result) {
                ((MainActivity) fragment.context).bottomViewContainer.setVisibility(View.INVISIBLE);
                fragment.launchActivity(ReorderActivity.class);
            }
            dialog.dismissWithAnimation();
        }
    }

    /**
     * Reads the store theme's info XML and fills the combo and content grids from it.
     */
    static class StoreInfoResponseHandler extends AsyncHttpResponseHandler {
        final DetailFragment fragment;

        StoreInfoResponseHandler(DetailFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // The body is parsed before the adapters are created, so their getCount reads the
            // filled lists.
            fragment.storeParser = new XMLPullParserHandlerForStore();
            fragment.storeParser.parse(new ByteArrayInputStream(responseBody));
            // New adapters are set instead of calling notifyDataSetChanged, since under
            // StoreActivity the grids had none until now.
            fragment.comboAdapter = new ComboGridViewAdapterForStore(fragment);
            fragment.contentAdapter = new ContentGridViewAdapterForStore(fragment);
            fragment.themeGridView.setAdapter(fragment.comboAdapter);
            fragment.contentGridView.setAdapter(fragment.contentAdapter);
            // The combo thumbnails hide the loading bar as they arrive; without combos none will.
            if (fragment.storeParser.getComboAssetNames().isEmpty()) {
                fragment.loadingProgress.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // On failure the grids stay empty, and only the loading bar and a network warning
            // change.
            fragment.loadingProgress.setVisibility(View.INVISIBLE);
            NetworkStatusUtils.networkWarningDialog(fragment.context, false);
        }
    }

    public static class ComboGridViewAdapterForStore extends BaseAdapter {

        final DetailFragment fragment;

        public ComboGridViewAdapterForStore(final DetailFragment fragment) {
            super();
            this.fragment = fragment;
        }

        public int getCount() {
            // A missing index gives an empty grid.
            return fragment.themeIndex != -1 ? fragment.storeParser.getComboAssetNames().size() : 0;
        }

        public Object getItem(final int position) {
            return null;
        }

        public long getItemId(final int position) {
            return 0;
        }

        public View getView(final int position, View view, final ViewGroup viewGroup) {
            // Every cell bind shows the bar again, and the next thumbnail callback, whether a load
            // or a failure, hides it.
            fragment.loadingProgress.setVisibility(View.VISIBLE);

            if (view == null) {
                LayoutInflater li = LayoutInflater.from(fragment.getActivity());
                view = li.inflate(2130968640, null);
            }
            ImageView thumb = ViewHolder.get(view, R.id.grid_item_themedetail_combo_imageview);
            TriggerHintView hintView = ViewHolder.get(view, R.id.grid_item_themedetail_combo_metaview);
            View clickArea = ViewHolder.get(view, R.id.grid_item_themedetail_combo_click_area);

            // Drops the extension and adds "_t.png": "x1.dat" gives "x1_t.png". A name with no dot
            // makes indexOf return -1 and substring throw.
            int nameIndex = (fragment.storeParser.getComboAssetNames().get(position)).indexOf(".");
            String thumbname = (fragment.storeParser.getComboAssetNames().get(position)).substring(0, nameIndex) + "_t.png";

            // The path joins the server base, the package ID, "cb", the asset name and the
            // thumbnail file name, and the image is decoded as a bitmap into a custom target.
            Glide.with(fragment.getActivity()).load(ServerProtocol.url("http://content.example/contents/android/v2/package/") + fragment.storeParser.getId()
                    + "/cb/" + fragment.storeParser.getComboAssetNames().get(position)
                    + "/" + thumbname).asBitmap().fitCenter().into(new StoreComboThumbTarget(this, thumb));

            // Expression types are read at the same position as the combo names, so the two parsed
            // lists must line up index by index.
            hintView.showTriggerHint(fragment.storeParser.getExpressionType().get(position));

            if (hintView.getItemCount() > 0) {
                clickArea.setOnClickListener(new StoreComboClickListener(this));
            } else {
                // Clearing the listener keeps a recycled cell from holding the listener of a combo
                // that had hints.
                clickArea.setOnClickListener(null);
            }

            return view;
        }

        /**
         * Puts a combo thumbnail into its cell; the loading bar goes once one has arrived.
         */
        static class StoreComboThumbTarget extends SimpleTarget<Bitmap> {
            final ComboGridViewAdapterForStore adapter;
            final ImageView imageView;

            StoreComboThumbTarget(ComboGridViewAdapterForStore adapter, ImageView imageView) {
                this.adapter = adapter;
                this.imageView = imageView;
            }

            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                // The bitmap is set by hand because a SimpleTarget does not place it into any view
                // itself.
                imageView.setImageBitmap(resource);
                adapter.fragment.loadingProgress.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                // A failed load also hides the bar, so the bar does not stay up when a thumbnail
                // cannot be fetched.
                adapter.fragment.loadingProgress.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * A combo with triggers shows the hint pages, paging on their own.
         */
        static class StoreComboClickListener implements View.OnClickListener {
            final ComboGridViewAdapterForStore adapter;

            StoreComboClickListener(ComboGridViewAdapterForStore adapter) {
                this.adapter = adapter;
            }

            @Override
            public void onClick(View v) {
                // Under StoreActivity the shared hint view is reached through the fragment instead
                // of being held by the adapter.
                adapter.fragment.hintView.setVisibility(View.VISIBLE);
                adapter.fragment.hintView.startPaging();
            }
        }
    }

    public static class ContentGridViewAdapter extends BaseAdapter {

        final DetailFragment fragment;

        public ContentGridViewAdapter(final DetailFragment fragment) {
            super();
            this.fragment = fragment;
        }

        public int getCount() {
            // Counts the installed theme's accessory models at the fragment's current themeIndex,
            // read fresh on each call.
            return ThemeManager.getInstance().themeModels.get(fragment.themeIndex).getAccessoryModels().size();
        }

        public Object getItem(final int position) {
            return null;
        }

        public long getItemId(final int position) {
            return 0;
        }

        public View getView(final int position, View view, final ViewGroup viewGroup) {

            if (view == null) {
                LayoutInflater li = LayoutInflater.from(fragment.getActivity());
                // Content cells use a different layout resource from the combo cells.
                view = li.inflate(2130968641, null);
            }

            ImageView thumb = ViewHolder.get(view, R.id.grid_item_themedetail_content_imageview);

            // Thumbnails are loaded from each accessory model's thumbnail path.
            Glide.with(fragment.getActivity()).load(ThemeManager.getInstance().themeModels.get(fragment.themeIndex).getAccessoryModels().get(position).getData().getThumbPath()).into(thumb);
            return view;
        }
    }

    public static class ContentGridViewAdapterForStore extends BaseAdapter {

        final DetailFragment fragment;

        public ContentGridViewAdapterForStore(final DetailFragment fragment) {
            super();
            this.fragment = fragment;
        }

        public int getCount() {
            // As in the combo adapter, a missing index gives an empty grid.
            return fragment.themeIndex != -1 ? fragment.storeParser.getContentAssetNames().size() : 0;
        }

        public Object getItem(final int position) {
            return null;
        }

        public long getItemId(final int position) {
            return 0;
        }

        public View getView(final int position, View view, final ViewGroup viewGroup) {

            if (view == null) {
                LayoutInflater li = LayoutInflater.from(fragment.getActivity());
                view = li.inflate(2130968641, null);
            }

            ImageView thumb = ViewHolder.get(view, R.id.grid_item_themedetail_content_imageview);

            // The folder is the name's first two characters and the thumbnail drops the extension:
            // "ab12.dat" gives folder "ab" and "ab12_t.png". Names shorter than two characters, or
            // without a dot, make substring throw.
            String folder = (fragment.storeParser.getContentAssetNames().get(position)).substring(0, 2);
            int nameIndex = (fragment.storeParser.getContentAssetNames().get(position)).indexOf(".");
            String thumbname = (fragment.storeParser.getContentAssetNames().get(position)).substring(0, nameIndex) + "_t.png";

            // The path joins the server base, the package ID, the folder, the asset name and the
            // thumbnail file name.
            Glide.with(fragment.getActivity()).load(ServerProtocol.url("http://content.example/contents/android/v2/package/") + fragment.storeParser.getId()
                    + "/" + folder + "/" + fragment.storeParser.getContentAssetNames().get(position)
                    + "/" + thumbname).into(thumb);
            return view;
        }
    }
}
