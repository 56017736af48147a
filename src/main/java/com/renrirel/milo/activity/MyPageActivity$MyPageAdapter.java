package com.renrirel.milo.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renrirel.milo.util.ViewHolder;

/**
 * Grid adapter that reads the activity's videoFileNames and durations arrays directly; both must
 * be filled before the grid asks for rows.
 */
public class MyPageActivity$MyPageAdapter
  extends BaseAdapter
{
  final MyPageActivity activity;
  private Context context;
  private int screenWidth;
  private int spacing;
  
  public MyPageActivity$MyPageAdapter(MyPageActivity myPageActivity, Context baseContext)
  {
    activity = myPageActivity;
    context = baseContext;
    screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
    spacing = ((int)activity.getResources().getDimension(2131230812));
  }
  
  public int getCount()
  {
    return activity.videoFileNames.length;
  }
  
  public Object getItem(int position)
  {
    return activity.videoFileNames[position];
  }
  
  public long getItemId(int position)
  {
    return position;
  }
  
  public View getView(int position, View convertView, ViewGroup parent)
  {
    View view = convertView;
    if (convertView == null)
    {
      view = LayoutInflater.from(context).inflate(2130968631, parent, false);
      // Each cell is square, sized to a third of the screen width minus the spacing, so three
      // cells fit across one row.
      view.setLayoutParams(new AbsListView.LayoutParams(screenWidth / 3 - spacing, screenWidth / 3 - spacing));
    }
    ImageView imageView = (ImageView)ViewHolder.get(view, 2131558652);
    TextView textView = (TextView)ViewHolder.get(view, 2131558653);
    // When the list holds only the no-video placeholder, the cell is left without a thumbnail or
    // duration. The durations array is not read in that case.
    if (!activity.videoFileNames[0].equals(activity.getBaseContext().getString(2131165219)))
    {
      // Glide decodes a frame of the video file at this path and uses it as the thumbnail.
      Glide.with(context).load(activity.rootDir + activity.videoFileNames[position]).asBitmap().fitCenter().into(imageView);
      textView.setText(activity.durations[position]);
    }
    return view;
  }
}
