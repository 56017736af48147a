/*
 * Base activity for the app's screens. On every resume it sets immersive system-UI flags and the
 * status bar color. It also routes successful picker results to hooks: onActivityResult reads a
 * combo index, or an accessory index with its part name, from the result extras and calls
 * onActivityResultByCombo, onActivityResultBySticker or onActivityResultByAccessory. Those hooks
 * do nothing here and are meant to be overridden. The constants are the extra keys and part names
 * that picker screens and this dispatcher share.
 */
package com.renrirel.milo.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.renrirel.milo.R;
import com.renrirel.milokit.utils.MLFacialPart;

public class MLActivity extends Activity {
    // EXTRA BUNLDE FLAGS
    public static final String MLACTIVITY_FILTER = "filterIndex";
    /**
     * Indexes sent under these keys must be 0 or more: onActivityResult reads a missing key as -1
     * and treats -1 as not sent.
     */
    public static final String MLACTIVITY_COMBO = "comboIndex";
    public static final String MLACTIVITY_ACCESSORY_PART = "accPart";
    public static final String MLACTIVITY_ACCESSORY = "accIndex";

    /**
     * These values are matched by string equality in onActivityResult, and ContentsLibraryActivity
     * also uses them as page titles and contentType values.
     */
    public static final String MLACTIVITY_ACCESSORY_PART_HAT = "hat";
    public static final String MLACTIVITY_ACCESSORY_PART_EYE = "eyes";
    public static final String MLACTIVITY_ACCESSORY_PART_NOSE = "nose";
    public static final String MLACTIVITY_ACCESSORY_PART_STICKER = "sticker";

    /**
     * Runs on each resume because the flags can be cleared while the activity is in the
     * background. Immersive sticky mode first exists at API 19, hence the version check.
     */
    @TargetApi(19)
    private void setImmersiveUi() {
        if (Build.VERSION.SDK_INT >= 19) {
            // 设置沉浸UI
            View decorView = getWindow().getDecorView();
            int uiOption = View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOption);

            // This is the same decor view as above; setting the listener replaces the one from an
            // earlier resume instead of adding a second.
            View decorViewP = getWindow().getDecorView();
            decorViewP.setOnSystemUiVisibilityChangeListener(new SystemUiVisibilityListener(this, decorViewP));
        }
    }

    /**
     * The eight listed screens get the solid milo_status_bar_color and any other subclass gets the
     * translucent one; HelpActivity is solid and ContentsLibraryActivity translucent, for example.
     * Setting the color needs FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS with FLAG_TRANSLUCENT_STATUS
     * cleared, both API 21 features.
     */
    @TargetApi(21)
    private void applyStatusBarColor(Context context) {

        if (Build.VERSION.SDK_INT >= 21) {
            // Set status bar's color.
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Every listed class gets the same color, so a new screen that wants the solid bar
            // must be added to this chain.
            if (context instanceof SettingActivity) {
                window.setStatusBarColor(getResources().getColor(R.color.milo_status_bar_color));
            } else if (context instanceof ShareActivity) {
                window.setStatusBarColor(getResources().getColor(R.color.milo_status_bar_color));
            } else if (context instanceof VideoPlayActivity) {
                window.setStatusBarColor(getResources().getColor(R.color.milo_status_bar_color));
            } else if (context instanceof HelpActivity) {
                window.setStatusBarColor(getResources().getColor(R.color.milo_status_bar_color));
            } else if (context instanceof MyPageActivity) {
                window.setStatusBarColor(getResources().getColor(R.color.milo_status_bar_color));
            } else if (context instanceof FeedbackActivity) {
                window.setStatusBarColor(getResources().getColor(R.color.milo_status_bar_color));
            } else if (context instanceof AboutActivity) {
                window.setStatusBarColor(getResources().getColor(R.color.milo_status_bar_color));
            } else if (context instanceof LinkedAccountsActivity) {
                window.setStatusBarColor(getResources().getColor(R.color.milo_status_bar_color));
            } else {
                window.setStatusBarColor(getResources().getColor(R.color.milo_status_bar_color_translucent));
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is read, so a canceled result calls no hook.
        if (resultCode == RESULT_OK) {
            // 继承此Activity的子类需要根据Bundle的内容来进行相应的操作
            // 如果data中含有comboIndex，说明子类需要传递信息到套装
            // data中含有accIndex，说明子类需要传递信息到饰品
            // 根据part的不同分别进行处理

            // 判断是否是套装
            int comboIndex = data.getIntExtra(MLACTIVITY_COMBO, -1);
            // A result can carry both a combo and an accessory index; each one present calls its
            // own hook, the combo first.
            if (comboIndex != -1) {
                onActivityResultByCombo(comboIndex);
            }

            // 判断是否是饰品
            int accessoryIndex = data.getIntExtra(MLACTIVITY_ACCESSORY, -1);
            if (accessoryIndex != -1) {
                // Senders must put MLACTIVITY_ACCESSORY_PART next to any accessory index, because
                // the code calls equals and switches on that string directly.
                String accessoryType = data.getStringExtra(MLACTIVITY_ACCESSORY_PART);

                // 首先判断是不是贴纸
                if (accessoryType.equals(MLACTIVITY_ACCESSORY_PART_STICKER)) {
                    onActivityResultBySticker(accessoryIndex);
                } else {
                    // 贴纸之外的三种饰品分别处理
                    MLFacialPart part = MLFacialPart.None;
                    // The part is read a second time here; "eyes", for example, maps to
                    // MLFacialPart.Eye, and an unknown name reaches the hook as MLFacialPart.None.
                    switch (data.getStringExtra(MLACTIVITY_ACCESSORY_PART)) {
                        case MLACTIVITY_ACCESSORY_PART_HAT:
                            part = MLFacialPart.Hat;
                            break;
                        case MLACTIVITY_ACCESSORY_PART_EYE:
                            part = MLFacialPart.Eye;
                            break;
                        case MLACTIVITY_ACCESSORY_PART_NOSE:
                            part = MLFacialPart.Nose;
                            break;
                        default:
                            break;
                    }

                    onActivityResultByAccessory(accessoryIndex, part);
                }

            }
        }

    }

    protected void onActivityResultByCombo(int index) {
        // 这个方法会提供给子类去覆写，以解析返回的套装信息

        // 此处什么都不会做
    }

    protected void onActivityResultByAccessory(int index, MLFacialPart part) {
        // 这个方法会提供给子类去覆写，以解析返回的饰品信息

        // 此处什么都不会做
    }

    protected void onActivityResultBySticker(int index) {
        // 这个方法会提供给子类去覆写，以解析返回的贴纸信息

        // 此处什么都不会做
    }

    /**
     * Both settings run after super.onResume on every resume, so subclasses get them without
     * calling anything themselves.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setImmersiveUi();
        applyStatusBarColor(this);
    }

    /**
     * Hides the navigation bar again whenever the system shows it while this activity is up.
     */
    private static class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
        /**
         * The activity is held as long as the decor view keeps this listener.
         */
        private final Activity activity;
        private final View decorView;

        SystemUiVisibilityListener(Activity activity, View decorView) {
            this.activity = activity;
            this.decorView = decorView;
        }

        @Override
        public void onSystemUiVisibilityChange(int visibility) {
            // The flags are reapplied only when the navigation bar has become visible and the
            // activity is not finishing; changes that keep it hidden are skipped. The flag set
            // matches setImmersiveUi, so the two must change together.
            if (!activity.isFinishing() && (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        }
    }
}
