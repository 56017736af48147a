package com.renrirel.milo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.renrirel.milo.R;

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
        // Item clicks are handled by FilterItemClickListener.
        filterGrid.setAdapter(new FilterGridAdapter(this, this));
        filterGrid.setOnItemClickListener(new FilterItemClickListener(this));
    }
}
