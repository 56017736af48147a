/*
 * Shows the face expressions that trigger a theme item: a list of every trigger, plus one main
 * hint with a larger icon and text for a single expression. The hintItem attribute, false by
 * default, picks the layout. Enabled means full-size and transparent with fading rows. Disabled
 * means wrap-content with the main hint hidden until a trigger is shown. The show methods rebuild
 * the hints list that TriggerHintAdapter reads, set the main hint through setExpressionHint, and
 * finish with notifyDataSetChanged so the list rebinds.
 */
package com.renrirel.milo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrirel.amazingframework.tracker.MLExpressionType;
import com.renrirel.milo.R;
import com.renrirel.milo.enums.ItemType;
import com.renrirel.milo.limited.LimitedContentManager;
import com.renrirel.milo.model.ThemeManager;
import com.renrirel.milokit.accessory.MLIndexPath;

import java.util.ArrayList;
import java.util.Locale;

public class TriggerHintView extends RelativeLayout {
    /**
     * Read by the adapter on each bind to choose the row layout and whether to fade. It is set
     * from XML or by setHintEnabled.
     */
    boolean hintEnabled;
    private ListView hintList;
    private ImageView hintIcon;
    private TextView hintText;
    private BaseAdapter adapter = new TriggerHintAdapter(this);
    /**
     * Raw list of TriggerItem shared with the adapter. Changes must be followed by
     * notifyDataSetChanged before the list next lays out.
     */
    ArrayList hints;
    /**
     * The last expression given to the main hint. hideMainTriggerHint compares against it.
     */
    private MLExpressionType currentExpression;

    public TriggerHintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_mili_hint, this, true);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TriggerHintView);
        hintEnabled = ta.getBoolean(R.styleable.TriggerHintView_hintItem, false);
        ta.recycle();

        if(hintEnabled) {
            setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            setBackgroundColor(Color.TRANSPARENT);
        }
        else {
            setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Hidden with GONE so the wrap-content view takes no space for the main hint until a
            // show method makes it visible.
            findViewById(R.id.hintTriggerLayout).setVisibility(View.GONE);
        }

        hints = new ArrayList();
        hintIcon = (ImageView)findViewById(R.id.image);
        hintText = (TextView)findViewById(R.id.text);
        hintList = (ListView)findViewById(R.id.miloHintList);
        hintList.setAdapter(adapter);
        // Not focusable, so the list does not take focus.
        hintList.setFocusable(false);
    }

    /**
     * Records the expression first, then sets the matching icon_NN drawable and hint string. A
     * type outside these ten cases still becomes currentExpression but leaves the old icon and
     * text. A null type throws NullPointerException at the switch, so callers check for null.
     */
    private void setExpressionHint(MLExpressionType type){
        currentExpression = type;
        switch(type) {
            case EyeClose:
                hintIcon.setImageResource(R.drawable.icon_01);
                hintText.setText(getResources().getString(R.string.tt_hintEyeClose));
                break;
            case MouthAh:
                hintIcon.setImageResource(R.drawable.icon_02);
                hintText.setText(getResources().getString(R.string.tt_hintMouthAh));
                break;
            case Angry:
                hintIcon.setImageResource(R.drawable.icon_03);
                hintText.setText(getResources().getString(R.string.tt_hintAngry));
                break;
            case Down:
                hintIcon.setImageResource(R.drawable.icon_04);
                hintText.setText(getResources().getString(R.string.tt_hintDown));
                break;
            case Happy:
                hintIcon.setImageResource(R.drawable.icon_05);
                hintText.setText(getResources().getString(R.string.tt_hintHappy));
                break;
            case Kiss:
                hintIcon.setImageResource(R.drawable.icon_06);
                hintText.setText(getResources().getString(R.string.tt_hintKiss));
                break;
            case Left:
                hintIcon.setImageResource(R.drawable.icon_07);
                hintText.setText(getResources().getString(R.string.tt_hintLeft));
                break;
            case Right:
                hintIcon.setImageResource(R.drawable.icon_08);
                hintText.setText(getResources().getString(R.string.tt_hintRight));
                break;
            case Surprise:
                hintIcon.setImageResource(R.drawable.icon_09);
                hintText.setText(getResources().getString(R.string.tt_hintSurprise));
                break;
            case Up:
                hintIcon.setImageResource(R.drawable.icon_10);
                hintText.setText(getResources().getString(R.string.tt_hintUp));
                break;
        }
    }

    public int getItemCount(){
        // Returns the count the ListView reports for its adapter, not hints.size() read directly.
        return hintList.getCount();
    }

    public void showTriggerHint(MLIndexPath indexPath) {
        // Theme path: ThemeManager supplies the triggers for the item at indexPath.
        ArrayList types = ThemeManager.getInstance().getTriggles(indexPath);

        if(hints.size() > 0 )
            hints.clear();

        // The description is localised by the default locale's language code, for example "en".
        String lang = Locale.getDefault().getLanguage();

        // Builds one row per trigger, duplicates included. Each of the ten known types gets its
        // miloicon drawable, which shares its number with that type's main-hint icon (Kiss uses
        // miloicon_06 here and icon_06 in the main hint). Other types get no row.
        for(int i=0;i < types.size();i++){
            switch((MLExpressionType)types.get(i))
            {
                case Happy:
                    hints.add(new TriggerItem(this, MLExpressionType.Happy, ((MLExpressionType)types.get(i)).description(lang), R.drawable.miloicon_05));
                    break;
                case Kiss:
                    hints.add(new TriggerItem(this, MLExpressionType.Kiss, ((MLExpressionType)types.get(i)).description(lang), R.drawable.miloicon_06));
                    break;
                case EyeClose:
                    hints.add(new TriggerItem(this, MLExpressionType.EyeClose, ((MLExpressionType)types.get(i)).description(lang), R.drawable.miloicon_01));
                    break;
                case MouthAh:
                    hints.add(new TriggerItem(this, MLExpressionType.MouthAh, ((MLExpressionType)types.get(i)).description(lang), R.drawable.miloicon_02));
                    break;
                case Angry:
                    hints.add(new TriggerItem(this, MLExpressionType.Angry, ((MLExpressionType)types.get(i)).description(lang), R.drawable.miloicon_03));
                    break;
                case Left:
                    hints.add(new TriggerItem(this, MLExpressionType.Left, ((MLExpressionType)types.get(i)).description(lang), R.drawable.miloicon_07));
                    break;
                case Right:
                    hints.add(new TriggerItem(this, MLExpressionType.Right, ((MLExpressionType)types.get(i)).description(lang), R.drawable.miloicon_08));
                    break;
                case Surprise:
                    hints.add(new TriggerItem(this, MLExpressionType.Surprise, ((MLExpressionType)types.get(i)).description(lang), R.drawable.miloicon_09));
                    break;
                case Up:
                    hints.add(new TriggerItem(this, MLExpressionType.Up, ((MLExpressionType)types.get(i)).description(lang), R.drawable.miloicon_10));
                    break;
                case Down:
                    hints.add(new TriggerItem(this, MLExpressionType.Down, ((MLExpressionType)types.get(i)).description(lang), R.drawable.miloicon_04));
                    break;
            }
        }
        // Clears the old main hint before choosing a new one, so an empty trigger list leaves a
        // visible but blank main hint.
        hintIcon.setImageBitmap(null);
        hintText.setText("");

        findViewById(R.id.hintTriggerLayout).setVisibility(View.VISIBLE);

        // A combo item shows its own mainTrigger when it has one. Otherwise, as with every other
        // item type, the first row's expression is used. Example: a non-combo item with triggers
        // [Kiss, Up] gives two rows, and the main hint shows Kiss with icon_06.
        if(ThemeManager.getInstance().getTypeByIndexPath(indexPath) == ItemType.COMBO){
            MLExpressionType mainTriggerModel = ThemeManager.getInstance().themeModels.get(indexPath.category).getComboModels().get(indexPath.index).getData().mainTrigger;

            if(mainTriggerModel != null)
            setExpressionHint(ThemeManager.getInstance().themeModels.get(indexPath.category).getComboModels().get(indexPath.index).getData().mainTrigger);
            else{
                if(hints.size() > 0)
                    setExpressionHint(((TriggerItem)hints.get(0)).expressionType);
            }
        }
        else{
            if(hints.size() > 0)
            setExpressionHint(((TriggerItem)hints.get(0)).expressionType);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Routes by category. Category -1 means limited content, where index is the content id passed
     * to LimitedContentManager. Any other category goes through ThemeManager.
     */
    public void showTrigger(MLIndexPath indexPath){
        ThemeManager.getInstance();

        if(indexPath.category == -1){
            int id = indexPath.index;
            LimitedContentManager limitedContentManager = LimitedContentManager.getInstance();
            ArrayList triggers = limitedContentManager.getTriggles(getContext(), id);
            // Fills only the rows, then sets the main hint itself from LimitedContentManager's
            // main trigger.
            showTriggerHint(triggers);
            MLExpressionType mainTrigger = limitedContentManager.getMainTrigger(getContext(), id, triggers);
            hintIcon.setImageBitmap(null);
            hintText.setText("");
            findViewById(R.id.hintTriggerLayout).setVisibility(View.VISIBLE);
            // Unlike the theme path, there is no fallback to the first row, so a null main trigger
            // leaves the main hint blank.
            if(mainTrigger != null)
                setExpressionHint(mainTrigger);
        }
        else{
            showTriggerHint(indexPath);
        }
    }

    /**
     * Rebuilds only the rows, with the same mapping as the theme path. It does not touch the main
     * hint or currentExpression.
     */
    public void showTriggerHint(ArrayList types) {

        if(hints.size() > 0 )
            hints.clear();

        String lang = Locale.getDefault().getLanguage();

        for(int i=0;i < types.size();i++){
            switch((MLExpressionType)types.get(i))
            {
                case Happy:
                    hints.add(new TriggerItem(this, MLExpressionType.Happy, ((MLExpressionType)types.get(i)).description(lang), R.drawable.miloicon_05));
                    break;
                case Kiss:
                    hints.add(new TriggerItem(this, MLExpressionType.Kiss, ((MLExpressionType)types.get(i)).description(lang), R.drawable.miloicon_06));
                    break;
                case EyeClose:
                    hints.add(new TriggerItem(this, MLExpressionType.EyeClose, ((MLExpressionType)types.get(i)).description(lang), R.drawable.miloicon_01));
                    break;
                case MouthAh:
                    hints.add(new TriggerItem(this, MLExpressionType.MouthAh, ((MLExpressionType)types.get(i)).description(lang), R.drawable.miloicon_02));
                    break;
                case Angry:
                    hints.add(new TriggerItem(this, MLExpressionType.Angry, ((MLExpressionType)types.get(i)).description(lang), R.drawable.miloicon_03));
                    break;
                case Left:
                    hints.add(new TriggerItem(this, MLExpressionType.Left, ((MLExpressionType)types.get(i)).description(lang), R.drawable.miloicon_07));
                    break;
                case Right:
                    hints.add(new TriggerItem(this, MLExpressionType.Right, ((MLExpressionType)types.get(i)).description(lang), R.drawable.miloicon_08));
                    break;
                case Surprise:
                    hints.add(new TriggerItem(this, MLExpressionType.Surprise, ((MLExpressionType)types.get(i)).description(lang), R.drawable.miloicon_09));
                    break;
                case Up:
                    hints.add(new TriggerItem(this, MLExpressionType.Up, ((MLExpressionType)types.get(i)).description(lang), R.drawable.miloicon_10));
                    break;
                case Down:
                    hints.add(new TriggerItem(this, MLExpressionType.Down, ((MLExpressionType)types.get(i)).description(lang), R.drawable.miloicon_04));
                    break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Hides the main hint only when type is the one it currently shows. INVISIBLE keeps its space,
     * so the layout does not shift.
     */
    public void hideMainTriggerHint(MLExpressionType type) {
        if(currentExpression == type){
            findViewById(R.id.hintTriggerLayout).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Passing currentExpression always matches, so this clears every row and always hides the main
     * hint.
     */
    public void removeHint(){
        hints.clear();
        hideMainTriggerHint(currentExpression);
        adapter.notifyDataSetChanged();
    }

    public void reset(){
        // Rebinds the visible rows. With hints enabled, that restarts each label's fade and makes
        // rows visible again.
        adapter.notifyDataSetChanged();
    }

    public void setHintEnabled(boolean hintEnabled){
        this.hintEnabled = hintEnabled;
    }

    /** One row of the hint list: the expression, its label and its list icon. */
    static class TriggerItem {
        final TriggerHintView view;
        final MLExpressionType expressionType;
        final String description;
        final int iconResource;

        TriggerItem(TriggerHintView view, MLExpressionType expressionType, String description, int iconResource) {
            this.view = view;
            this.expressionType = expressionType;
            this.description = description;
            this.iconResource = iconResource;
        }
    }

    /**
     * Shows a row's icon and label when its fade starts and hides both when it ends, so a rebind
     * (reset) brings the row back for another fade. The view the row belongs to is not kept.
     */
    static class FadeOutListener implements Animation.AnimationListener {
        private final ImageView icon;
        private final TextView label;

        FadeOutListener(View view, ImageView icon, TextView label) {
            this.icon = icon;
            this.label = label;
        }

        @Override
        public void onAnimationStart(Animation animation) {
            icon.setVisibility(View.VISIBLE);
            label.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // INVISIBLE keeps the row's height, so the list does not reflow while rows fade out
            // one after another.
            icon.setVisibility(View.INVISIBLE);
            label.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}
