/*
 * Shows each filter from MLFilterDataPool as a grid cell with a thumbnail and a name, and returns
 * the tapped one to the caller. onCreate installs FilterGridAdapter, which reads the pool
 * instance, and FilterItemClickListener, which puts the tapped position in the result intent under
 * MLACTIVITY_FILTER and finishes. The returned value is a pool position, so it means the same
 * filter only while the pool keeps the order it had when the grid was filled.
 */
package com.renrirel.milo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renrirel.milo.R;
import com.renrirel.milo.util.ViewHolder;
import com.renrirel.milokit.filter.MLFilterDataPool;
import com.renrirel.milokit.filter.MLFilterModel;

public class FilterLibraryActivity extends MLActivity {

    public void goBack(View view) {
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_library);

        // 添加滤镜列表
        GridView filterGrid = (GridView) findViewById(R.id.filterLibraryGallery);
        filterGrid.setAdapter(new FilterGridAdapter(this, this));
        filterGrid.setOnItemClickListener(new FilterItemClickListener(this));
    }

    /**
     * One cell per filter of MLFilterDataPool: its thumbnail and name.
     */
    static class FilterGridAdapter extends BaseAdapter {
        private final Context context;
        private final MLFilterDataPool pool;

        FilterGridAdapter(Context context, FilterLibraryActivity activity) {
            this.context = context;
            // The pool is fetched once per adapter; getCount and getItem then read it on every
            // call, so the grid follows the pool's current size and order.
            this.pool = MLFilterDataPool.getInstance(context);
        }

        @Override
        public int getCount() {
            return pool.getSize();
        }

        @Override
        public Object getItem(int position) {
            return pool.getItems().get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain positions, the same values the click listener sends back.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell is reused as it is, and only a missing one is inflated;
            // ViewHolder.get then finds the image and name views in either kind.
            if (convertView == null)
                convertView = LayoutInflater.from(context).inflate(R.layout.image_list_item_with_text, parent, false);

            MLFilterModel filter = (MLFilterModel) getItem(position);
            ImageView image = ViewHolder.get(convertView, R.id.image_list_item_image);
            TextView name = ViewHolder.get(convertView, R.id.image_list_item_name);
            // Glide binds the load to the image view, so on a reused cell a newer load replaces
            // one still pending for an earlier filter.
            Glide.with(context).load(filter.getThumbPath()).into(image);
            name.setText(filter.name);
            return convertView;
        }
    }

    /**
     * A picked filter goes back to the caller as MLACTIVITY_FILTER, its index in the pool.
     */
    static class FilterItemClickListener implements AdapterView.OnItemClickListener {
        private final FilterLibraryActivity activity;

        FilterItemClickListener(FilterLibraryActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent result = new Intent();
            // MLActivity.onActivityResult reads only the combo and accessory extras, so a caller
            // that needs this index must read it in its own onActivityResult.
            result.putExtra(MLACTIVITY_FILTER, position);
            activity.setResult(RESULT_OK, result);
            activity.finish();
        }
    }
}
