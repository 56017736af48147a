/*
 * Handles the share screen's platform buttons. Each click toggles one platform's selection after
 * checking that the platform's app or SDK can be used, and then shows or hides the share bar.
 * shareButtonTouchHandling must run first, because it installs the click listeners and binds the
 * nine platform fields by list position, and every other method reads those fields. Pressing the
 * share bar checks the network and mobile-data consent through the activity's ShareNetwork before
 * starting the share. addSnsToPriorityQueue and isSnsTypeOnlyShareVideo read the same selection
 * flags.
 */
package com.renrirel.milo.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.renrirel.milo.R;
import com.renrirel.milo.dialog.WarningDialog;
import com.renrirel.milo.share.sns.Facebook;
import com.renrirel.milo.share.sns.Instagram;
import com.renrirel.milo.share.sns.Kakao;
import com.renrirel.milo.share.sns.QQ;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.Locale;

public class ShareTouchEvent implements View.OnClickListener{
    ShareActivity activity;

    private SnsPlatform twitter;
    private SnsPlatform wechat;
    private SnsPlatform moment;
    private SnsPlatform qq;
    private SnsPlatform weibo;
    private SnsPlatform kakao;
    private SnsPlatform instagram;

    /**
     * These stay null until shareButtonTouchHandling runs, like the private fields above.
     */
    public SnsPlatform milo_facebook;
    public SnsPlatform milo_meipai;

    public ShareTouchEvent(Context context)
    {
        activity = (ShareActivity) context;
    }

    // Starts sharing once the network is up and mobile data use is allowed
    void startShareIfNetworkReady() {
        // The network check comes first, so no mobile-data warning appears while offline. Each
        // check shows its own dialog and returns false, and after mobile-data consent the dialog
        // listener calls startShare itself.
        if (activity.shareNetwork.isNetworkReady()) {
            if (activity.shareNetwork.checkMobileDataOption()) {
                activity.startShare();
            }
        }
    }

    public void shareButtonTouchHandling() {
        // Every platform button gets this object as its click handler, so onClick tells the
        // buttons apart by their view tag.
        for(int i=0; i < activity.snsPlatforms.size(); i++)
        {
            activity.snsPlatforms.get(i).button.setOnClickListener(this);
        }
        activity.shareTopLayout.setOnClickListener(new ShareButtonClickListener(this));

        // Positions are fixed: snsPlatforms must hold at least nine entries in this order, or get
        // throws IndexOutOfBoundsException. A different order would bind a field to the wrong
        // platform while onClick still dispatches by tag.
        milo_facebook = activity.snsPlatforms.get(0);
        twitter = activity.snsPlatforms.get(1);
        wechat = activity.snsPlatforms.get(2);
        moment = activity.snsPlatforms.get(3);
        qq = activity.snsPlatforms.get(4);
        milo_meipai = activity.snsPlatforms.get(5);
        weibo = activity.snsPlatforms.get(6);
        kakao = activity.snsPlatforms.get(7);
        instagram = activity.snsPlatforms.get(8);
    }

    @Override
    public void onClick(View v) {
        // Each button's tag must be a SnsPlatformType, because a null tag makes the switch throw
        // NullPointerException.
        SnsPlatformType type= (SnsPlatformType)v.getTag();
        switch (type) {
            case SNS_FACEBOOK:
                // In every case, a click on a selected platform deselects it, and selecting first
                // checks what that platform needs.
                if (milo_facebook.selected) {
                    milo_facebook.snsUnSelected();
                } else {
                    if (!FacebookSdk.isInitialized()) {
                        Facebook.initFaceBookSDK(activity);
                    }
                    AccessToken accessToken = AccessToken.getCurrentAccessToken();
                    // Without a current token the click starts a Facebook login instead, and the
                    // platform stays unselected on this click.
                    if (accessToken == null) {
                        Facebook.login(activity);
                    } else {
                        milo_facebook.snsSelected();
                    }
                }

                break;
            case SNS_TWITTER:
                if (twitter.selected) {
                    twitter.snsUnSelected();
                } else {
                    // Twitter has no install check and toggles directly.
                    twitter.snsSelected();
                }
                break;
            case SNS_WECHAT:
                if (wechat.selected) {
                    wechat.snsUnSelected();
                } else {
                    // WeChat and Moment share one API object, created by whichever of the two is
                    // picked first.
                    if (activity.mWeixinShareAPI == null) {
                        activity.mWeixinShareAPI = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID", true);
                        activity.mWeixinShareAPI.registerApp("YOUR_WECHAT_APP_ID");
                    }

                    if (activity.mWeixinShareAPI.isWXAppInstalled()) {
                        wechat.snsSelected();
                    } else {
                        Toast.makeText(activity, activity.getString(R.string.wechat_is_no_installed), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case SNS_MOMENT:
                if (moment.selected) {
                    moment.snsUnSelected();
                } else {
                    if (activity.mWeixinShareAPI == null) {
                        activity.mWeixinShareAPI = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID", true);
                        activity.mWeixinShareAPI.registerApp("YOUR_WECHAT_APP_ID");
                    }

                    if (activity.mWeixinShareAPI.isWXAppInstalled()) {
                        moment.snsSelected();
                    } else {
                        Toast.makeText(activity, activity.getString(R.string.wechat_is_no_installed), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case SNS_QQ:
                if (qq.selected) {
                    qq.snsUnSelected();
                } else {
                    if (QQ.isQQInstalled(activity)) {
                        qq.snsSelected();
                    } else {
                        Toast.makeText(activity, activity.getString(R.string.qq_is_no_installed), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case SNS_MEIPAI:
                if (milo_meipai.selected) {
                    milo_meipai.snsUnSelected();
                } else {
                    // Photo shares cannot go to Meipai. For a video, a missing Meipai app opens a
                    // dialog whose download button leads to the app store.
                    if (activity.isPhotoShare) {
                        Toast.makeText(activity, activity.getResources().getString(R.string.share_meipai_unsupported_function), Toast.LENGTH_SHORT).show();
                    } else {
                        if (activity.mMeipaiApi.isMeipaiAppInstalled()) {
                            milo_meipai.snsSelected();
                        } else {
                            WarningDialog dialog = new WarningDialog(activity);
                            dialog.setOnRequestResultListener(new MeipaiInstallDialogListener(this));
                            dialog.show();
                            dialog.confirmButtonExist(true);
                            dialog.setContentText("", activity.getString(R.string.yixin_is_no_installed));
                            dialog.setButtonText(activity.getString(R.string.yixin_web_download), activity.getString(R.string.next));
                        }
                    }
                }
                break;
            case SNS_WEIBO:
                if (weibo.selected) {
                    weibo.snsUnSelected();
                } else {
                    if (activity.mWeiboShareAPI == null) {
                        activity.mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(activity, "YOUR_WEIBO_APP_KEY");
                        activity.mWeiboShareAPI.registerApp();
                    }
                    if (activity.mWeiboShareAPI.isWeiboAppInstalled()) {
                        weibo.snsSelected();
                    } else {
                        Toast.makeText(activity, activity.getString(R.string.weibo_is_no_installed), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case SNS_KAKAO:
                if (kakao.selected) {
                    kakao.snsUnSelected();
                } else {
                    // Photo sharing to Kakao is allowed only when the device language is Korean.
                    // For example, a photo share under locale "en" shows the unsupported toast,
                    // while a video share checks the install whatever the language.
                    if (activity.isPhotoShare && !Locale.getDefault().getLanguage().equals("ko"))
                        Toast.makeText(activity, activity.getResources().getString(R.string.share_kakao_unsupported_function), Toast.LENGTH_SHORT).show();
                    else {
                        if (Kakao.isInstalled(activity)) {
                            kakao.snsSelected();
                        } else {
                            Toast.makeText(activity, activity.getString(R.string.kakao_is_no_installed), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            case SNS_INSTAGRAM:
                if (instagram.selected) {
                    instagram.snsUnSelected();
                } else {
                    if (Instagram.isInstagramInstalled(activity)) {
                        instagram.snsSelected();
                    } else {
                        Toast.makeText(activity, activity.getString(R.string.instagram_is_no_installed), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:
                break;
        }
        // Runs after every click, including clicks that changed nothing, so the bar stays in step
        // with the flags.
        checkShareButtonStatus();
    }

    public void checkShareButtonStatus() {
        // Any one selected platform shows the share bar. The visibility checks move the bottom
        // layout only when the bar actually changes state, so repeated calls don't make it drift.
        // With an offset of 48, it moves from y 1000 to 952 when the bar appears and back to 1000
        // when the bar hides.
        if (milo_facebook.selected
                || twitter.selected
                || wechat.selected
                || moment.selected
                || kakao.selected
                || qq.selected
                || instagram.selected
                || milo_meipai.selected
                || weibo.selected) {
            if (activity.shareTopLayout.getVisibility() == View.GONE) {
                activity.shareTopLayout.setVisibility(View.VISIBLE);
                // The dimension is truncated to an int the same way in both directions, so the up
                // and down moves cancel exactly.
                activity.findViewById(R.id.share_bottom_layout).setY(activity.findViewById(R.id.share_bottom_layout).getY() - (int) activity.getResources().getDimension(R.dimen.share_top_layout_offset));
            }
        } else {
            if (activity.shareTopLayout.getVisibility() == View.VISIBLE) {
                activity.shareTopLayout.setVisibility(View.GONE);
                activity.findViewById(R.id.share_bottom_layout).
                        setY(activity.findViewById(R.id.share_bottom_layout).getY() + (int) activity.getResources().getDimension(R.dimen.share_top_layout_offset));
            }
        }
    }

    public void addSnsToPriorityQueue() {
        // Adds the priority value of each selected platform in field order and changes nothing
        // else.
        if (milo_facebook.selected)
            activity.pendingSnsQueue.add(milo_facebook.type.getPriority());
        if (twitter.selected) activity.pendingSnsQueue.add(twitter.type.getPriority());
        if (wechat.selected) activity.pendingSnsQueue.add(wechat.type.getPriority());
        if (moment.selected) activity.pendingSnsQueue.add(moment.type.getPriority());
        if (qq.selected) activity.pendingSnsQueue.add(qq.type.getPriority());
        if (milo_meipai.selected) activity.pendingSnsQueue.add(milo_meipai.type.getPriority());
        if (weibo.selected) activity.pendingSnsQueue.add(weibo.type.getPriority());
        if (kakao.selected) activity.pendingSnsQueue.add(kakao.type.getPriority());
        if (instagram.selected) activity.pendingSnsQueue.add(instagram.type.getPriority());

        // The size also counts entries that were in the queue before this call, so leftover
        // entries can trigger the multiple-share event.
        if (activity.pendingSnsQueue.size() > 1) {
            MobclickAgent.onEvent(activity, "share_multiple_share");
        }
    }

    // True when only platforms that take a video alone (Meipai, Facebook, Instagram) are selected.
    protected boolean isSnsTypeOnlyShareVideo() {
        // Example: Facebook with Instagram gives true, Facebook with Twitter gives false, and
        // nothing selected gives false.
        return (milo_meipai.selected || milo_facebook.selected || instagram.selected) && !(twitter.selected || weibo.selected || kakao.selected || qq.selected || wechat.selected || moment.selected);
    }

    /**
     * The share button (the top layout shown once a platform is picked) starts the share.
     */
    static class ShareButtonClickListener implements View.OnClickListener {
        final ShareTouchEvent touchEvent;

        ShareButtonClickListener(ShareTouchEvent touchEvent) {
            this.touchEvent = touchEvent;
        }

        @Override
        public void onClick(View v) {
            touchEvent.startShareIfNetworkReady();
        }
    }

    /**
     * Without Meipai installed, the dialog's download button opens Meipai's page in the app store.
     */
    static class MeipaiInstallDialogListener implements WarningDialog.OnRequestResult {
        final ShareTouchEvent touchEvent;

        MeipaiInstallDialogListener(ShareTouchEvent touchEvent) {
            this.touchEvent = touchEvent;
        }

        @Override
        public void onRequestResult(String requestString) {
            // Opens the store page for the Meipai package through a market URI. Neither this nor
            // onCancel selects Meipai, so the user must click the button again after installing.
            touchEvent.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.meitu.meipaimv")));
        }

        @Override
        public void onCancel(String requestString) {
        }
    }
}
