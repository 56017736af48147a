/*
 * Shows the saved .mp4, .jpg and .png files of the video folder in a three-column grid, with names
 * in descending order and, for videos, the playing time under the thumbnail. LoadVideosTask lists
 * the files and reads their durations on a background thread. It then stores fileNames and
 * durations together on the main thread and attaches VideoGridAdapter, which reads both arrays.
 * The load runs on create and again on every resume. Tapping a cell opens MyVideoActivity with
 * that file's name, and the header button opens the settings screen.
 */
package com.renrirel.milo.mypage;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.renrirel.milo.activity.MLActivity;
import com.renrirel.milo.R;
import com.renrirel.milo.setting.SettingActivity;
import com.renrirel.milokit.utils.MLFilePath;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;

public class MyPagesActivity extends MLActivity implements View.OnClickListener{

    Context context;
    /**
     * Null until the first load finishes; the adapter is attached only after this is filled, so
     * getCount never reads it as null.
     */
    String[] fileNames=null;// 파일 이름 배열 - 정렬되어 List에 나타나야힘
    /**
     * Parallel to fileNames; entries for photos stay null, so those cells get no duration text.
     */
    String[] durations=null;// 동영상 길이 배열 - 파일들의 길이
    /**
     * Read once here so VideoGridAdapter can size each cell as a third of the screen.
     */
    int screenWidth;

    /**
     * {@link GridView} that contain video files
     */
    GridView gridView;

    private Button settingButton;

    /**
     * {@link LinearLayout} that contain {@link GridView} and etc
     */
    LinearLayout listLayout;

    /**
     * {@link LinearLayout} that contain header items such as 'Setting' and etc
     */
    LinearLayout headerLayout;

    /**
     * File names are appended to this directly, so it must end with a path separator.
     */
    final String videoFilePath= MLFilePath.VIDEO_FILE_PATH;

    private AdapterView.OnItemClickListener itemClickListener = new GridItemClickListener(this);

    /**
     * Load videos task
     */
    private Runnable loadTask = new LoadVideosTask(this);

    /**
     * Adapter for video grid items
     */
    BaseAdapter adapter = new VideoGridAdapter(this);

    // 선택한 파일을 MyVideoActivity 로 연다
    final void openVideo(int position)
    {
        Intent intent = new Intent(this, MyVideoActivity.class);
        // Grid positions follow the sorted fileNames array, so the position indexes it directly.
        intent.putExtra("videoFileName", fileNames[position]);
        startActivity(intent);
    }

    // make an array list for files
    final String[] listVideoFiles()
    {
        String [] fileList = new String[0];
        try{
            // listFiles returns null when the folder is missing or unreadable; the length access
            // then throws, and the catch returns the empty array.
            File[] listFile = new File(videoFilePath).listFiles(new VideoFileFilter(this));
            fileList= new String[listFile.length];
            // 폴더 안의 각각의 파일들을 갖고와서 list에 붙여넣기
            for(int i=0;i<listFile.length;i++)
            {
                fileList[i]=listFile[i].getName();
            }
            // 파일 리스트를 정렬하기 -> 최근것부터 가장 위에서 보이게
            Arrays.sort(fileList);
            // Arrays.asList is backed by fileList, so reversing the list reverses the array in
            // place, turning ascending name order into descending.
            Collections.reverse(Arrays.asList(fileList));
        } catch(Exception e){
        }
        return fileList;//파일 리스트 반환
    }

    // mp4 파일들의 재생 시간을 m:ss 형식으로 구한다
    final String[] loadDurations(String[] names) throws IOException
    {
        // Entries stay null for any name that does not end in .mp4.
        String[] durationList = new String[names.length];
        // One retriever is reused for every file and released in finally even if a read fails.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            for (int i = 0; i < names.length; i++)
            {
                if (names[i].endsWith(".mp4"))
                {
                    retriever.setDataSource(videoFilePath + names[i]);
                    long millis = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                    // For example, 125000 ms gives 2 minutes and 5 seconds, shown as 2:05. The %
                    // 3600000 drops whole hours, so 3725000 ms also shows 2:05.
                    int minutes = (int) (millis % 3600000L / 60000L);
                    int seconds = (int) (millis % 3600000L % 60000L / 1000L);
                    durationList[i] = String.format("%01d", minutes) + ":"
                            + String.format("%02d", seconds);
                }
            }
        } finally {
            retriever.release();
        }
        return durationList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {//메인 시작
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mypages_activity);

        // create directory for video file if not exists
        File file = new File(videoFilePath);
        if (!file.exists()) {
            // mkdir creates only the last folder level, and its result is not checked.
            file.mkdir();
        }

        context=this;
        screenWidth = getResources().getDisplayMetrics().widthPixels;

        settingButton = (Button)findViewById(R.id.button_mypage_setting);
        listLayout = (LinearLayout)findViewById(R.id.linear_layout_mypage_list);
        gridView = (GridView) findViewById(R.id.manage_gridview);
        headerLayout = (LinearLayout) findViewById(R.id.linear_layout_mypage_header);
        gridView.setOnItemClickListener(itemClickListener);

        settingButton.setOnClickListener(this);

        // Listing files and reading metadata use the file system, so this runs off the main
        // thread. onResume follows onCreate and starts a second load.
        new Thread(loadTask).start(); // thread 실행시키기
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Paired with MobclickAgent.onResume below, so the analytics library sees when this screen
        // is in the foreground.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        MobclickAgent.onResume(this);

        // listLayout 이 null 이 아닌 경우에만 썸네일을 로드한다.
        if(listLayout!= null)
        {
            // Reloading on each resume picks up files added or deleted while another screen, such
            // as MyVideoActivity, was shown.
            listLayout.setVisibility(View.VISIBLE);
            new Thread(loadTask).start();

        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    public void myPageClose(View v)
    {
        finish();
    }

    @Override
    public void onClick(View v)
    {

        switch(v.getId())
        {
            case R.id.button_mypage_setting: // setting activity 로 이동

                startActivity(new Intent(this, SettingActivity.class));
                break;
            default:
                break;

        }
    }

    /**
     * Opens the tapped file.
     */
    static final class GridItemClickListener implements AdapterView.OnItemClickListener
    {
        final MyPagesActivity activity;

        GridItemClickListener(MyPagesActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // The grid position is passed straight through because the grid shows fileNames in
            // array order.
            activity.openVideo(position);
        }
    }

    /**
     * Lists the files and their durations off the main thread, then shows them in the grid.
     */
    static final class LoadVideosTask implements Runnable
    {
        final MyPagesActivity activity;

        LoadVideosTask(MyPagesActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void run()
        {
            // Never null: listVideoFiles returns an empty array when listing fails.
            final String[] names = activity.listVideoFiles();
            String[] loaded;
            try {
                loaded = activity.loadDurations(names);
            } catch (IOException e) {
                // If reading fails, every duration stays null, but the array still matches names
                // in length because the adapter indexes both arrays by position.
                loaded = new String[names.length];
            }
            final String[] times = loaded;
            // Both arrays are assigned together on the main thread before setAdapter, so the
            // adapter never sees names without their matching durations.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.fileNames = names;
                    activity.durations = times;
                    // Setting the adapter again makes the grid rebuild from the new arrays on each
                    // reload.
                    activity.gridView.setAdapter(activity.adapter);
                }
            });
        }
    }

    /**
     * Saved videos and photos only.
     */
    static final class VideoFileFilter implements FileFilter
    {
        final MyPagesActivity activity;

        VideoFileFilter(MyPagesActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public boolean accept(File file)
        {
            String name = file.getName();
            // The suffix match is case-sensitive, so names ending in .MP4 or .jpeg are not listed.
            return name.endsWith(".mp4") || name.endsWith(".jpg") || name.endsWith(".png");
        }
    }
}
