package com.renrirel.milo.share;

import android.widget.ImageButton;
import android.widget.TextView;

/**
 * One share platform laid out on a button of the share screen: its label, and its button image
 * for the normal and the selected state. The button carries the type as its tag.
 */
public class SnsPlatform {
    public SnsPlatformType type;
    public ImageButton button;
    public TextView label;
    public boolean selected = false;
    private int normalRes;
    private int selectRes;

    /**
     * name only sets the label; the button starts unselected with the normal image.
     */
    public SnsPlatform(SnsPlatformType type, ImageButton button, TextView label, String name, int normalRes, int selectRes) {
        this.type = type;
        this.button = button;
        this.label = label;
        this.normalRes = normalRes;
        this.selectRes = selectRes;
        // The tag lets one click handler tell which platform was tapped.
        button.setTag(type);
        button.setImageResource(normalRes);
        label.setText(name);
    }

    /**
     * Only this platform's flag and image change; other platforms stay as they are.
     */
    public void snsSelected() {
        selected = true;
        button.setImageResource(selectRes);
    }

    public void snsUnSelected() {
        selected = false;
        button.setImageResource(normalRes);
    }
}
