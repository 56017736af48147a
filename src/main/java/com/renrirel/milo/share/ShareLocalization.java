/*
 * Binds each of the nine share platforms to one of the activity's button and label slots, with a
 * slot layout chosen by the device language. Korean puts Kakao and Instagram first, Chinese puts
 * WeChat, Moments, QQ, Meipai and Weibo first, and every other language starts with Facebook and
 * Twitter. localizeShareByLang reads the slot lists from ShareActivity and writes the resulting
 * platform list back to its snsPlatforms field. Names and icons are the same in every branch; only
 * the slot index each platform uses changes.
 */
package com.renrirel.milo.share;

import android.content.Context;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renrirel.milo.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Share Localization Class
 */
public class ShareLocalization {
    /**
     * Cast from the constructor's Context, so only a ShareActivity may be passed.
     */
    private ShareActivity shareActivity;
    /**
     * References to the activity's lists, taken when localizeShareByLang runs rather than at
     * construction.
     */
    private ArrayList snsButtons;
    private ArrayList snsLabels;
    //Constructor
    public ShareLocalization(Context context) {
        shareActivity = (ShareActivity)context;
    }
    //Variables of Different Language
    private String facebookName;
    private String twitterName;
    private String wechatName;
    private String momentName;
    private String qqName;
    private String meipaiName;
    private String weiboName;
    private String kakaoName;
    private String instagramName;
    //Init platform display names
    {
        // This initializer runs on each construction before the constructor body. The names stay
        // fixed whatever the language, so a platform's label text does not change with locale.
        facebookName = "Facebook";
        twitterName = "Twitter";
        wechatName = "微信";
        momentName = "朋友圈";
        qqName = "QQ";
        meipaiName = "美拍";
        weiboName = "微博";
        kakaoName = "Kakao";
        instagramName = "Instagram";
    }

    /**
     * Needs both activity lists to hold nine entries, since indexes 0 to 8 are read and a shorter
     * list throws IndexOutOfBoundsException. Each call builds a new list and replaces
     * snsPlatforms.
     */
    public void localizeShareByLang() {
        //System language detection
        snsButtons = shareActivity.snsButtons;
        snsLabels = shareActivity.snsLabels;

        // Only the language code of the current default locale is compared, so any Korean region
        // matches "ko" and both Chinese scripts match "zh".
        if (Locale.getDefault().getLanguage().equals("ko")) {
            //Arrange icon in Korean
            //sns platform

            SnsPlatform milo_facebook = new SnsPlatform(
                    SnsPlatformType.SNS_FACEBOOK,
                    (ImageButton)snsButtons.get(2),
                    (TextView)snsLabels.get(2),
                    facebookName,
                    R.drawable.btn_facebook_normal,
                    R.drawable.btn_facebook_select);

            SnsPlatform milo_twitter = new SnsPlatform(
                    SnsPlatformType.SNS_TWITTER,
                    (ImageButton)snsButtons.get(3),
                    (TextView)snsLabels.get(3),
                    twitterName,
                    R.drawable.btn_twitter_normal,
                    R.drawable.btn_twitter_select);

            // WeChat and Moments take slots 4 and 5 here, against slots 0 and 1 in the Chinese
            // layout.
            SnsPlatform milo_wechat = new SnsPlatform(
                    SnsPlatformType.SNS_WECHAT,
                    (ImageButton)snsButtons.get(4),
                    (TextView)snsLabels.get(4),
                    wechatName,
                    R.drawable.btn_wechat_normal,
                    R.drawable.btn_wechat_select);

            SnsPlatform milo_moment = new SnsPlatform(
                    SnsPlatformType.SNS_MOMENT,
                    (ImageButton)snsButtons.get(5),
                    (TextView)snsLabels.get(5),
                    momentName,
                    R.drawable.btn_wechat_moment_normal,
                    R.drawable.btn_wechat_moment_select);

            SnsPlatform milo_qq = new SnsPlatform(
                    SnsPlatformType.SNS_QQ,
                    (ImageButton)snsButtons.get(6),
                    (TextView)snsLabels.get(6),
                    qqName,
                    R.drawable.btn_qq_normal,
                    R.drawable.btn_qq_select);

            SnsPlatform milo_meipai = new SnsPlatform(
                    SnsPlatformType.SNS_MEIPAI,
                    (ImageButton)snsButtons.get(7),
                    (TextView)snsLabels.get(7),
                    meipaiName,
                    R.drawable.btn_meipai_normal,
                    R.drawable.btn_meipai_select);

            SnsPlatform milo_weibo = new SnsPlatform(
                    SnsPlatformType.SNS_WEIBO,
                    (ImageButton)snsButtons.get(8),
                    (TextView)snsLabels.get(8),
                    weiboName,
                    R.drawable.btn_weibo_normal,
                    R.drawable.btn_weibo_select);

            // Kakao takes slot 0 (sns_button1) and Instagram slot 1. Facebook and Twitter
            // therefore shift to slots 2 and 3, and Weibo ends at slot 8.
            SnsPlatform milo_kakao = new SnsPlatform(
                    SnsPlatformType.SNS_KAKAO,
                    (ImageButton)snsButtons.get(0),
                    (TextView)snsLabels.get(0),
                    kakaoName,
                    R.drawable.btn_kakao_ko_normal,
                    R.drawable.btn_kakao_ko_select);

            SnsPlatform milo_instagram = new SnsPlatform(
                    SnsPlatformType.SNS_INSTAGRAM,
                    (ImageButton)snsButtons.get(1),
                    (TextView)snsLabels.get(1),
                    instagramName,
                    R.drawable.btn_instagram_normal,
                    R.drawable.btn_instagram_select);

            //add sns to arraylist
            ArrayList<SnsPlatform> snsPlatformArrayList = new ArrayList<SnsPlatform>();
            // The list order is the same in all three branches, so snsPlatforms.get(0) is always
            // Facebook and get(7) Kakao, whichever button they sit on. Code that walks
            // snsPlatforms sees platforms in this order, not in slot order.
            snsPlatformArrayList.add(milo_facebook);
            snsPlatformArrayList.add(milo_twitter);
            snsPlatformArrayList.add(milo_wechat);
            snsPlatformArrayList.add(milo_moment);
            snsPlatformArrayList.add(milo_qq);
            snsPlatformArrayList.add(milo_meipai);
            snsPlatformArrayList.add(milo_weibo);
            snsPlatformArrayList.add(milo_kakao);
            snsPlatformArrayList.add(milo_instagram);
            // Assigned before onCreate builds ShareTouchEvent, which comes after localization
            // there.
            shareActivity.snsPlatforms = snsPlatformArrayList;
        } else if (Locale.getDefault().getLanguage().equals("zh")) {
            //CN users
            //sns platform

            SnsPlatform milo_facebook = new SnsPlatform(
                    SnsPlatformType.SNS_FACEBOOK,
                    (ImageButton)snsButtons.get(7),
                    (TextView)snsLabels.get(7),
                    facebookName,
                    R.drawable.btn_facebook_normal,
                    R.drawable.btn_facebook_select);

            SnsPlatform milo_twitter = new SnsPlatform(
                    SnsPlatformType.SNS_TWITTER,
                    (ImageButton)snsButtons.get(8),
                    (TextView)snsLabels.get(8),
                    twitterName,
                    R.drawable.btn_twitter_normal,
                    R.drawable.btn_twitter_select);

            // Chinese layout: WeChat in slot 0 (sns_button1), then Moments, QQ, Meipai and Weibo
            // in slots 1 to 4, Kakao in 5, Instagram in 6, Facebook in 7 and Twitter in 8.
            SnsPlatform milo_wechat = new SnsPlatform(
                    SnsPlatformType.SNS_WECHAT,
                    (ImageButton)snsButtons.get(0),
                    (TextView)snsLabels.get(0),
                    wechatName,
                    R.drawable.btn_wechat_normal,
                    R.drawable.btn_wechat_select);

            SnsPlatform milo_moment = new SnsPlatform(
                    SnsPlatformType.SNS_MOMENT,
                    (ImageButton)snsButtons.get(1),
                    (TextView)snsLabels.get(1),
                    momentName,
                    R.drawable.btn_wechat_moment_normal,
                    R.drawable.btn_wechat_moment_select);

            SnsPlatform milo_qq = new SnsPlatform(
                    SnsPlatformType.SNS_QQ,
                    (ImageButton)snsButtons.get(2),
                    (TextView)snsLabels.get(2),
                    qqName,
                    R.drawable.btn_qq_normal,
                    R.drawable.btn_qq_select);

            SnsPlatform milo_meipai = new SnsPlatform(
                    SnsPlatformType.SNS_MEIPAI,
                    (ImageButton)snsButtons.get(3),
                    (TextView)snsLabels.get(3),
                    meipaiName,
                    R.drawable.btn_meipai_normal,
                    R.drawable.btn_meipai_select);

            SnsPlatform milo_weibo = new SnsPlatform(
                    SnsPlatformType.SNS_WEIBO,
                    (ImageButton)snsButtons.get(4),
                    (TextView)snsLabels.get(4),
                    weiboName,
                    R.drawable.btn_weibo_normal,
                    R.drawable.btn_weibo_select);

            // Kakao uses the btn_kakao_ko drawables in every branch, not only the Korean one.
            SnsPlatform milo_kakao = new SnsPlatform(
                    SnsPlatformType.SNS_KAKAO,
                    (ImageButton)snsButtons.get(5),
                    (TextView)snsLabels.get(5),
                    kakaoName,
                    R.drawable.btn_kakao_ko_normal,
                    R.drawable.btn_kakao_ko_select);

            SnsPlatform milo_instagram = new SnsPlatform(SnsPlatformType.SNS_INSTAGRAM,
                    (ImageButton)snsButtons.get(6),
                    (TextView)snsLabels.get(6),
                    instagramName,
                    R.drawable.btn_instagram_normal,
                    R.drawable.btn_instagram_select);

            //add sns to arraylist
            ArrayList<SnsPlatform> snsPlatformArrayList = new ArrayList<SnsPlatform>();
            snsPlatformArrayList.add(milo_facebook);
            snsPlatformArrayList.add(milo_twitter);
            snsPlatformArrayList.add(milo_wechat);
            snsPlatformArrayList.add(milo_moment);
            snsPlatformArrayList.add(milo_qq);
            snsPlatformArrayList.add(milo_meipai);
            snsPlatformArrayList.add(milo_weibo);
            snsPlatformArrayList.add(milo_kakao);
            snsPlatformArrayList.add(milo_instagram);
            // Same platform order as the Korean list, despite the different slots.
            shareActivity.snsPlatforms = snsPlatformArrayList;
        } else {
            //Default English
            //sns platform

            SnsPlatform milo_facebook = new SnsPlatform(
                    SnsPlatformType.SNS_FACEBOOK,
                    (ImageButton)snsButtons.get(0),
                    (TextView)snsLabels.get(0),
                    facebookName,
                    R.drawable.btn_facebook_normal,
                    R.drawable.btn_facebook_select);

            // Languages such as "en" or "ja" use this layout, where slot index equals list index:
            // Facebook 0, Twitter 1, up to Instagram 8. So sns_buttonN shows the N-th platform in
            // snsPlatforms.
            SnsPlatform milo_twitter = new SnsPlatform(
                    SnsPlatformType.SNS_TWITTER,
                    (ImageButton)snsButtons.get(1),
                    (TextView)snsLabels.get(1),
                    twitterName,
                    R.drawable.btn_twitter_normal,
                    R.drawable.btn_twitter_select);

            SnsPlatform milo_wechat = new SnsPlatform(
                    SnsPlatformType.SNS_WECHAT,
                    (ImageButton)snsButtons.get(2),
                    (TextView)snsLabels.get(2),
                    wechatName,
                    R.drawable.btn_wechat_normal,
                    R.drawable.btn_wechat_select);

            SnsPlatform milo_moment = new SnsPlatform(
                    SnsPlatformType.SNS_MOMENT,
                    (ImageButton)snsButtons.get(3),
                    (TextView)snsLabels.get(3),
                    momentName,
                    R.drawable.btn_wechat_moment_normal,
                    R.drawable.btn_wechat_moment_select);

            SnsPlatform milo_qq = new SnsPlatform(
                    SnsPlatformType.SNS_QQ,
                    (ImageButton)snsButtons.get(4),
                    (TextView)snsLabels.get(4),
                    qqName,
                    R.drawable.btn_qq_normal,
                    R.drawable.btn_qq_select);

            SnsPlatform milo_meipai = new SnsPlatform(
                    SnsPlatformType.SNS_MEIPAI,
                    (ImageButton)snsButtons.get(5),
                    (TextView)snsLabels.get(5),
                    meipaiName,
                    R.drawable.btn_meipai_normal,
                    R.drawable.btn_meipai_select);

            SnsPlatform milo_weibo = new SnsPlatform(
                    SnsPlatformType.SNS_WEIBO,
                    (ImageButton)snsButtons.get(6),
                    (TextView)snsLabels.get(6),
                    weiboName,
                    R.drawable.btn_weibo_normal,
                    R.drawable.btn_weibo_select);

            SnsPlatform milo_kakao = new SnsPlatform(
                    SnsPlatformType.SNS_KAKAO,
                    (ImageButton)snsButtons.get(7),
                    (TextView)snsLabels.get(7),
                    kakaoName,
                    R.drawable.btn_kakao_ko_normal,
                    R.drawable.btn_kakao_ko_select);

            SnsPlatform milo_instagram = new SnsPlatform(SnsPlatformType.SNS_INSTAGRAM,
                    (ImageButton)snsButtons.get(8),
                    (TextView)snsLabels.get(8),
                    instagramName,
                    R.drawable.btn_instagram_normal,
                    R.drawable.btn_instagram_select);

            //add sns to arraylist
            ArrayList<SnsPlatform> snsPlatformArrayList = new ArrayList<SnsPlatform>();
            snsPlatformArrayList.add(milo_facebook);
            snsPlatformArrayList.add(milo_twitter);
            snsPlatformArrayList.add(milo_wechat);
            snsPlatformArrayList.add(milo_moment);
            snsPlatformArrayList.add(milo_qq);
            snsPlatformArrayList.add(milo_meipai);
            snsPlatformArrayList.add(milo_weibo);
            snsPlatformArrayList.add(milo_kakao);
            snsPlatformArrayList.add(milo_instagram);
            shareActivity.snsPlatforms = snsPlatformArrayList;
        }
    }

}
