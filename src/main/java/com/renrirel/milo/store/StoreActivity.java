/*
 * Shows the theme store: on start it asks StoreTask for the list, fills a ListView through
 * StoreAdapter once StoreListCallback reports success, and opens a DetailFragment for a tapped
 * row. It is also the DownloadStatusCallback for the adapter and the detail screen, so progress,
 * success and failure of a theme download come back here and redraw the matching visible row.
 * Leaving by the back key or goBack shows the progress dialog and finishes; onDestroy detaches
 * download listeners and dismisses that dialog.
 */
package com.renrirel.milo.store;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.renrirel.milo.activity.MLActivity;
import com.renrirel.milo.R;
import com.renrirel.milo.dialog.ProgressDialog;
import com.renrirel.milo.dialog.WarningDialog;
import com.renrirel.milo.network.callback.DownloadStatusCallback;
import com.renrirel.milo.network.helper.NetworkStatusUtils;
import com.renrirel.milo.network.tasks.StoreTask;
import com.renrirel.milo.network.tasks.download.DownloadManager;
import com.renrirel.milo.store.model.StoreData;
import com.renrirel.milo.store.model.StoreModel;
import com.renrirel.milo.view.detailfragment.DetailFragment;
import com.renrirel.milokit.utils.MLPreference;
import com.umeng.analytics.MobclickAgent;

public class StoreActivity extends MLActivity implements AdapterView.OnItemClickListener, DownloadStatusCallback{

    private final String TAG = "STORE";
    private ListView listView = null;
    StoreAdapter adapter = null;
    /**
     * Shown while the store list loads and again while leaving; StoreListCallback and
     * showProgressAndFinish both use it.
     */
    ProgressDialog progressDialog = null;
    /**
     * Created only on the network path of onCreate and reused for every download failure.
     */
    private WarningDialog warningDialog = null;

    /**
     * Reuses the dialog from onCreate when there is one; it is created here when the network check
     * failed and onCreate made none. onDestroy dismisses it if it is still showing.
     */
    private void showProgressAndFinish() {

        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.show();
        finish();
    }

    @Override
    protected void finalize () throws Throwable{
        super.finalize();
        Log.d(TAG, "--------- FINALIZE ACTIVITY ----------");
    }

    public void goBack(View view) {

        showProgressAndFinish();
    }

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);
        findViewById(R.id.old_views).setVisibility(View.GONE);

        MobclickAgent.onEvent(this, "24_store_show");

        MLPreference preference = new MLPreference(this);
        // Clears the new-content flag once the store has been opened.
        preference.put("NEW_CONTENT_v2_3", false);

        // Without a network only the warning dialog is shown; listView, adapter and warningDialog
        // then stay null, and the download callbacks below rely on them being set.
        if( NetworkStatusUtils.networkStatusCheck(this)) {

            progressDialog = new ProgressDialog(StoreActivity.this);
            progressDialog.show();

            warningDialog = new WarningDialog(StoreActivity.this);

            adapter = new StoreAdapter(this);
            adapter.setDownloadStatusCallbackListener(this);

            listView = (ListView) findViewById(R.id.store_list);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);

            // The callback holds this activity and dismisses the dialog shown above when the list
            // arrives or fails.
            StoreTask.requestStoreList(new StoreListCallback(this));
        }
        else {
            NetworkStatusUtils.networkWarningDialog(this, true);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Listeners set on DownloadManager by the rows reach this activity through the adapter's
        // callback; they are removed here as the screen is destroyed.
        DownloadManager.getInstance().removeAllListener();

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {

        // The clicked adapter position is used directly as the StoreModel index, the same way
        // getView looks rows up.
        StoreData storeData = StoreModel.getInstance().getStoreData(position);

        Bundle args = new Bundle();
        args.putInt("index", position);
        args.putString("themeID", storeData.getThemeID());
        args.putString("title", storeData.getTitle());
        args.putString("description", storeData.getDescription());
        // Same thumbnail address as the row uses: host, theme ID, a slash, then the big thumbnail
        // file name.
        args.putString("thumb", StoreModel.getInstance().getThumbnailBigHostURL() + storeData.getThemeID() + "/" + storeData.getBigThumbFileName());

        DetailFragment detailFragment = new DetailFragment();
        detailFragment.setArguments(args);
        // The detail screen reports its downloads to the same callbacks as the rows.
        detailFragment.setOnDownloadStatusDelegate(this);

        getFragmentManager().beginTransaction()
                .replace(R.id.container, detailFragment)
                .addToBackStack("store detail")
                .commit();
    }

    /**
     * Back is consumed here; every other key gets the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {

            // Back finishes the whole activity through showProgressAndFinish, even while a
            // DetailFragment is on the back stack.
            case KeyEvent.KEYCODE_BACK:

                showProgressAndFinish();
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onSuccess(int position) {

        // getChildAt takes an index among the visible rows, so the adapter position is shifted by
        // the first visible one: with rows 10 to 15 on screen, position 12 is child 2. Off-screen
        // rows give null and are skipped; getView redraws them from StoreModel and ThemeManager
        // when they scroll back.
        View rowView = listView.getChildAt(position - listView.getFirstVisiblePosition());
        if (rowView != null) {

            Button buttonDummyDownload = (Button) rowView.findViewById(R.id.buttonPreDownload);
            Button buttonDownload = (Button) rowView.findViewById(R.id.buttonDownload);
            ProgressBar progressBar = (ProgressBar) rowView.findViewById(R.id.progress);
            progressBar.setProgress(0);
            progressBar.setVisibility(View.INVISIBLE);

            buttonDummyDownload.setBackgroundResource(R.drawable.btn_store_checked_bg);
            buttonDummyDownload.setText(getString(R.string.downloaded));
            buttonDummyDownload.setTextColor(ContextCompat.getColor(this, R.color.darkgray));

            buttonDownload.setEnabled(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onProgress(int position, int percent) {

        // Only the visible row is touched; the percent is also kept in StoreData by the adapter's
        // listener, so a later rebind restores it.
        View rowView = listView.getChildAt(position - listView.getFirstVisiblePosition());
        if (rowView != null) {

            Button buttonDummyDownload = (Button) rowView.findViewById(R.id.buttonPreDownload);
            ProgressBar progressBar = (ProgressBar) rowView.findViewById(R.id.progress);
            progressBar.setProgress(percent);
            progressBar.setVisibility(View.VISIBLE);

            buttonDummyDownload.setBackgroundResource(R.drawable.btn_store_bg);
            buttonDummyDownload.setText(getString(R.string.downloading));
            buttonDummyDownload.setTextColor(ContextCompat.getColor(this, R.color.darkgray));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onFailure(int position) {
        View rowView = listView.getChildAt(position - listView.getFirstVisiblePosition());
        if (rowView != null) {

            Button buttonDummyDownload = (Button) rowView.findViewById(R.id.buttonPreDownload);
            Button buttonDownload = (Button) rowView.findViewById(R.id.buttonDownload);
            ProgressBar progressBar = (ProgressBar) rowView.findViewById(R.id.progress);
            progressBar.setProgress(0);
            progressBar.setVisibility(View.INVISIBLE);

            // set download status to ready.
            StoreModel.getInstance().getStoreData(position).setProgress(0);
            // With the stored progress reset, a later rebind shows this row as ready again.
            buttonDummyDownload.setBackgroundResource(R.drawable.btn_store_bg);
            buttonDummyDownload.setText(getString(R.string.download));
            buttonDummyDownload.setTextColor(ContextCompat.getColor(this, R.color.bright_green));

            buttonDownload.setEnabled(true);

            // No dialog is shown once the activity is finishing.
            if(!isFinishing()) {
                warningDialog.show();
                warningDialog.confirmButtonExist(false);
                warningDialog.setContentText("", getString(R.string.download_error));
                warningDialog.setButtonText("", getString(R.string.warning_dialog_cancel_button));
            }
        }
    }

    /**
     * The store list has arrived: the rows show it. On failure the network dialog tells so.
     */
    static class StoreListCallback implements StoreTask.Callback {
        final StoreActivity activity;

        StoreListCallback(StoreActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess() {
            // notifyDataSetChanged makes the adapter re-read the row count from StoreModel, which
            // now holds the list.
            activity.progressDialog.dismiss();
            activity.adapter.notifyDataSetChanged();
        }

        @Override
        public void onFailure() {
            activity.progressDialog.dismiss();
            // Passes false here, while onCreate passes true when there is no network at all.
            NetworkStatusUtils.networkWarningDialog(activity, false);
        }
    }
}
