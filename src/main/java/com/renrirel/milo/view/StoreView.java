/*
 * Store page for one package, chosen by storeIndex in MLStorePool. It shows the theme name, item
 * count, a grid of item cells, a preview fetched from the store server and a download button. If
 * the content database already lists the package, the button is disabled and marked downloaded.
 * Otherwise a tap hides the button, shows a progress text and downloads the archive; on success
 * the archive is unzipped into the app files directory under the package name. The nested helpers
 * read their state from this view, so startDownload must set up the progress views before the
 * response handler reports progress.
 */
package com.renrirel.milo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.renrirel.milo.R;
import com.renrirel.milokit.db.MLContentDB;
import com.renrirel.milokit.store.MLStorePool;
import com.renrirel.milokit.utils.MLRequestURL;
import com.renrirel.milokit.utils.MLZipUtility;

import java.io.File;

import cz.msebera.android.httpclient.Header;

public class StoreView extends RelativeLayout implements MLZipUtility.OnUnZIPResult {

    Context context;
    private final String TAG = StoreView.class.getSimpleName();
    RelativeLayout downloadLayout;
    TextView downloadText;
    Button actionButton;
    /**
     * storeIndex selects the package in MLStorePool. totalItemCount is filled in by initViews.
     */
    int storeIndex, totalItemCount;
    String packageName;

    public StoreView(Context context, int storeIndex) {
        super(context);
        this.context = context;
        this.storeIndex = storeIndex;
        // Read once here; both store URLs in this class are built from it.
        packageName = MLStorePool.getInstance().getPackageName(storeIndex);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.store_view_layout, this, true);

        initViews();
    }

    private void initViews() {

        GridView storeItemsGridView = (GridView) findViewById(R.id.store_items_grid_view);
        // The adapter asks MLStorePool for the count on every getCount, so the grid follows the
        // pool rather than totalItemCount.
        storeItemsGridView.setAdapter(new StoreItemAdapter(this, context));

        ((TextView) findViewById(R.id.store_item_title)).setText(MLStorePool.getInstance().getThemeName(storeIndex));
        ((TextView) findViewById(R.id.store_item_count)).setText(String.valueOf(totalItemCount = MLStorePool.getInstance().getTotalItemCount(storeIndex)));
        // The URL is the package's thumbnail base plus the big thumbnail file name. The decoded
        // bitmap is handed to StoreThumbTarget.
        Glide.with(context).load(MLRequestURL.getStoreThumbURL(packageName) + MLStorePool.getInstance().getBigThumbnailFileName(storeIndex)).asBitmap()
                .fitCenter().into(new StoreThumbTarget(this, (ImageView) findViewById(R.id.store_item_preview)));
        actionButton = ((Button) findViewById(R.id.store_item_button));
        actionButton.setOnClickListener(new StoreButtonOnClickListener(this));

        // Checked after the listener is attached. For a downloaded package the listener stays, but
        // the disabled button cannot trigger it.
        MLContentDB db = new MLContentDB(context);
        if (db.selectStorePackageName(MLStorePool.getInstance().getPackageName(storeIndex))) {
            actionButton.setText(getResources().getString(R.string.store_store_button_downloaded_text));
            actionButton.setEnabled(false);
            actionButton.setBackgroundColor(getResources().getColor(R.color.btn_state_diable));
        }
    }

    final void unzipArchive(File file) {
        try {
            MLZipUtility zipUtility = MLZipUtility.getInstance(getContext());
            // The archive is extracted under getFilesDir(), with the package name passed as the
            // third argument.
            zipUtility.unzip(file.getPath(), context.getFilesDir().toString(),
                    MLStorePool.getInstance().getPackageName(storeIndex));
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onUnZIPResult(boolean value) {
    }

    /**
     * Runs on the button tap. downloadText and downloadLayout are looked up only here, so they
     * stay null until the first download starts. The handler's progress and result methods rely on
     * them.
     */
    final void startDownload() {
        actionButton.setVisibility(View.INVISIBLE);
        downloadText = (TextView) findViewById(R.id.store_item_download_text);
        downloadText.setVisibility(View.VISIBLE);
        downloadLayout = (RelativeLayout) findViewById(R.id.store_item_download_layout);
        downloadLayout.setVisibility(View.VISIBLE);

        AsyncHttpClient client = new AsyncHttpClient();
        // The URL is the package's archive base plus the archive file name. The handler writes the
        // body to a file and reports back to this view.
        client.get(MLRequestURL.getStoreArchiveFileURL(packageName) + MLStorePool.getInstance().getArchiveFileName(storeIndex), new StoreArchiveResponseHandler(this, context));
    }

    /**
     * One cell per item of the package. The store list names no item thumbnails, so each cell
     * shows the item placeholder.
     */
    static class StoreItemAdapter extends BaseAdapter {
        private final StoreView storeView;
        private final Context context;

        StoreItemAdapter(StoreView storeView, Context context) {
            this.storeView = storeView;
            this.context = context;
        }

        @Override
        public int getCount() {
            return MLStorePool.getInstance().getTotalItemCount(storeView.storeIndex);
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled convertView is returned as it is, since every cell shows the same image.
            ImageView itemView = (ImageView) convertView;
            if (itemView == null) {
                itemView = new ImageView(context);
                itemView.setImageResource(R.drawable.theme_item);
            }
            return itemView;
        }
    }

    /**
     * The package's preview image, loaded from the store server.
     */
    static class StoreThumbTarget extends SimpleTarget<Bitmap> {
        private final StoreView storeView;
        private final ImageView imageView;

        StoreThumbTarget(StoreView storeView, ImageView imageView) {
            this.storeView = storeView;
            this.imageView = imageView;
        }

        @Override
        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
            imageView.setImageBitmap(resource);
        }
    }

    static class StoreButtonOnClickListener implements OnClickListener {
        private final StoreView storeView;

        StoreButtonOnClickListener(StoreView storeView) {
            this.storeView = storeView;
        }

        @Override
        public void onClick(View v) {
            storeView.startDownload();
        }
    }

    /**
     * Downloads the package archive into a temporary file with its progress in percent, then
     * unzips it into the contents (MLZipUtility registers it in content.db) and shows it as
     * downloaded. A failed download brings the button back.
     */
    static class StoreArchiveResponseHandler extends FileAsyncHttpResponseHandler {
        private final StoreView storeView;
        private final Context context;

        StoreArchiveResponseHandler(StoreView storeView, Context context) {
            super(context);
            this.storeView = storeView;
            this.context = context;
        }

        @Override
        public void onProgress(long bytesWritten, long totalSize) {
            // totalSize is not positive when the response length is unknown, and the percentage is
            // then skipped. Multiplying before dividing keeps whole percents in long arithmetic,
            // e.g. 300 of 1200 bytes gives 300 * 100 / 1200 = 25%.
            if (totalSize > 0) {
                storeView.downloadText.setText(bytesWritten * 100 / totalSize + "%");
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, File file) {
            // Unzips first, then deletes the temporary file, then switches the text to downloaded
            // once unzipArchive returns.
            storeView.unzipArchive(file);
            file.delete();
            storeView.downloadText.setText(context.getString(R.string.downloaded));
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
            // The button comes back so the user can retry, and the progress text is replaced by
            // the error message.
            storeView.downloadText.setText(context.getString(R.string.download_error));
            storeView.actionButton.setVisibility(View.VISIBLE);
        }
    }
}
