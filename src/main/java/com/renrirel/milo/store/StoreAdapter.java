/*
 * Binds each theme from StoreModel into a store row and drives its download button. getView fills
 * the row, loads the big thumbnail with Glide, picks the row's state (installed, downloading or
 * ready) and reattaches a progress listener to a running DownloadManager task. A tap on the
 * download button starts a download whose DownloadProgressListener writes progress into StoreData
 * and forwards each status to the callback set by setDownloadStatusCallbackListener, so a row can
 * be redrawn from StoreData at any time.
 */
package com.renrirel.milo.store;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.renrirel.milo.R;
import com.renrirel.milo.model.ThemeManager;
import com.renrirel.milo.network.callback.DownloadStatusCallback;
import com.renrirel.milo.network.tasks.download.DownloadManager;
import com.renrirel.milo.network.tasks.download.DownloadStatus;
import com.renrirel.milo.network.tasks.download.DownloadTask;
import com.renrirel.milo.store.model.StoreData;
import com.renrirel.milo.store.model.StoreModel;

public class StoreAdapter extends BaseAdapter {

    Context context;
    private final String TAG = "STORE_ADAPTER";
    /**
     * Receives every download status forwarded by DownloadProgressListener; while it is null,
     * statuses are only stored in StoreData.
     */
    DownloadStatusCallback downloadStatusCallback = null;

    public StoreAdapter(Context context) {

        this.context = context;
    }

    @Override
    protected void finalize () throws Throwable{
        super.finalize();
        Log.d(TAG, "--------- FINALIZE ADAPTER ----------");
    }

    @Override
    public int getCount() {
        // Reads the total straight from StoreModel, so the list shows a new count only after
        // notifyDataSetChanged.
        return StoreModel.getInstance().getStoreListTotalCount();
    }

    @Override
    public Object getItem(int position) {
        // Rows are looked up by position in StoreModel instead of through getItem.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent){

        final StoreViewHolder holder;

        // A fresh row is inflated and its views cached in a StoreViewHolder tag; a recycled row
        // reuses the holder, so every field is set again below.
        if(convertView == null) {
            // create view.
            convertView = LayoutInflater.from(context).inflate(R.layout.store_view, parent, false);
            holder = new StoreViewHolder();

            holder.title = (TextView) convertView.findViewById(R.id.store_title);
            holder.description = (TextView) convertView.findViewById(R.id.store_description);
            holder.bigThumbImageView = (ImageView) convertView.findViewById(R.id.imageview_store_item);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress);
            holder.dummyDownloadButton = (Button) convertView.findViewById(R.id.buttonPreDownload);
            holder.downloadButton = (Button) convertView.findViewById(R.id.buttonDownload);

            convertView.setTag(holder);
        }
        else {
            // reuse view.
            holder = (StoreViewHolder)convertView.getTag();
        }

        holder.title.setText(StoreModel.getInstance().getStoreData(position).getTitle());
        holder.description.setText(StoreModel.getInstance().getStoreData(position).getDescription());

        // 현재썸네일 보여주기
        StoreData storeData = StoreModel.getInstance().getStoreData(position);

        String bitmapURL = StoreModel.getInstance().getThumbnailBigHostURL() + storeData.getThemeID() + "/" + storeData.getBigThumbFileName();

        // The SimpleTarget sets the loaded bitmap on the holder's ImageView; fitCenter scales it
        // to fit the target.
        Glide.with(context).load(bitmapURL).asBitmap().fitCenter().into(new BigThumbTarget(this, holder.bigThumbImageView));

        // A new listener is set on every bind, so a recycled row's button refers to its current
        // position and holder.
        holder.downloadButton.setOnClickListener(new DownloadClickListener(this, position, holder));

        // we should call setListener method.
        if ( DownloadManager.getInstance().getTask(StoreModel.getInstance().getStoreData(position).getThemeID()) != null) {
            // A download already running for this theme, for example one started before the row
            // scrolled away, gets a new listener bound to this position so its progress keeps
            // reaching the callback.
            DownloadManager.getInstance().setListener(StoreModel.getInstance().getStoreData(position).getThemeID(), new DownloadProgressListener(this, position));
        }

        // set download status.
        DownloadTask task = DownloadManager.getInstance().getTask(StoreModel.getInstance().getStoreData(position).getThemeID());
        DownloadStatus status = DownloadStatus.ready;

        // An installed theme shows as done even if a task still exists; only otherwise does a
        // running task make it downloading, and everything else is ready.
        if (ThemeManager.getInstance().getThemeIDList().contains(StoreModel.getInstance().getStoreData(position).getThemeID())) {
            status = DownloadStatus.done;
        }
        else if (task != null && task.getDownloadStatus() == DownloadStatus.downloading) {
            status = DownloadStatus.downloading;
        }

        updateDownloadButton(status, holder, position);

        return convertView;
    }

    /**
     * Sets the progress bar, the label button and the download button for one of three states; any
     * other status leaves the row untouched.
     */
    final void updateDownloadButton(DownloadStatus status, final StoreViewHolder holder, int position) {

        if (DownloadStatus.ready == status) {
            holder.progressBar.setProgress(0);
            holder.progressBar.setVisibility(View.INVISIBLE);

            holder.dummyDownloadButton.setBackgroundResource(R.drawable.btn_store_bg);
            holder.dummyDownloadButton.setText(context.getString(R.string.download));
            holder.dummyDownloadButton.setTextColor(ContextCompat.getColor(context, R.color.bright_green));

            holder.downloadButton.setEnabled(true);
        }
        else if (DownloadStatus.downloading == status) {

            // here we will get current downloadInfo and update progressbar.
            int current = StoreModel.getInstance().getStoreData(position).getProgress();
            // The bar starts from the percent last stored by DownloadProgressListener, so a
            // rebound row does not fall back to zero.
            holder.progressBar.setProgress(current);
            holder.progressBar.setVisibility(View.VISIBLE);

            holder.dummyDownloadButton.setBackgroundResource(R.drawable.btn_store_bg);
            holder.dummyDownloadButton.setText(context.getString(R.string.downloading));
            holder.dummyDownloadButton.setTextColor(ContextCompat.getColor(context, R.color.darkgray));

            // Disabled while downloading, so a second tap cannot start another download of the
            // same theme.
            holder.downloadButton.setEnabled(false);
        }
        else if (DownloadStatus.done == status) {
            holder.progressBar.setProgress(0);
            holder.progressBar.setVisibility(View.INVISIBLE);

            holder.dummyDownloadButton.setBackgroundResource(R.drawable.btn_store_checked_bg);
            holder.dummyDownloadButton.setText(context.getString(R.string.downloaded));
            holder.dummyDownloadButton.setTextColor(ContextCompat.getColor(context, R.color.darkgray));

            holder.downloadButton.setEnabled(true);
        }
    }

    public void setDownloadStatusCallbackListener(DownloadStatusCallback listener) {
        this.downloadStatusCallback = listener;
    }

    /**
     * Cached views of one row, stored as that row's tag.
     */
    static class StoreViewHolder {
        TextView title;
        TextView description;
        ImageView bigThumbImageView;
        ProgressBar progressBar;
        Button dummyDownloadButton;
        Button downloadButton;
    }

    /**
     * Puts a theme's big thumbnail into its row.
     */
    static class BigThumbTarget extends SimpleTarget<Bitmap> {
        final StoreAdapter adapter;
        final ImageView imageView;

        BigThumbTarget(StoreAdapter adapter, ImageView imageView) {
            this.adapter = adapter;
            this.imageView = imageView;
        }

        @Override
        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
            imageView.setImageBitmap(resource);
        }
    }

    /**
     * Starts downloading the row's theme; its progress comes back through DownloadProgressListener.
     */
    static class DownloadClickListener implements View.OnClickListener {
        final StoreAdapter adapter;
        final int position;
        final StoreViewHolder holder;

        DownloadClickListener(StoreAdapter adapter, int position, StoreViewHolder holder) {
            this.adapter = adapter;
            this.position = position;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            // An installed theme is not downloaded twice.
            if (ThemeManager.getInstance().getThemeIDList().contains(StoreModel.getInstance().getStoreData(position).getThemeID())) {
                return;
            }
            // Progress is reset and the row switched to downloading before the task starts, so the
            // button is disabled at once.
            StoreModel.getInstance().getStoreData(position).setProgress(0);
            adapter.updateDownloadButton(DownloadStatus.downloading, holder, position);
            // DownloadManager gets the position and reports back through a listener made for the
            // same position.
            DownloadManager.getInstance().startDownload(adapter.context, position, new DownloadProgressListener(adapter, position));
        }
    }

    /**
     * Keeps the row's download progress in its StoreData and passes every status on to the
     * adapter's callback.
     */
    static class DownloadProgressListener implements DownloadStatusCallback {
        final StoreAdapter adapter;
        final int position;

        DownloadProgressListener(StoreAdapter adapter, int position) {
            this.adapter = adapter;
            this.position = position;
        }

        @Override
        public void onSuccess(int position) {
            // Each callback stores the progress before forwarding it, so StoreData holds 0 after a
            // success or failure and the last percent during a download; getView reads it back.
            StoreModel.getInstance().getStoreData(position).setProgress(0);
            if (adapter.downloadStatusCallback != null) {
                adapter.downloadStatusCallback.onSuccess(position);
            }
        }

        @Override
        public void onProgress(int position, int percent) {
            StoreModel.getInstance().getStoreData(position).setProgress(percent);
            if (adapter.downloadStatusCallback != null) {
                adapter.downloadStatusCallback.onProgress(position, percent);
            }
        }

        @Override
        public void onFailure(int position) {
            StoreModel.getInstance().getStoreData(position).setProgress(0);
            if (adapter.downloadStatusCallback != null) {
                adapter.downloadStatusCallback.onFailure(position);
            }
        }
    }
}
