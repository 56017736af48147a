/*
 * Shares the current ShareActivity's video to KakaoTalk as a link message with its title, a
 * thumbnail image and a web-link button, and checks whether KakaoTalk can be launched. The
 * thumbnail address is derived from the video URL, so both depend on the activity's mVideoUrl
 * starting with the player prefix.
 */
package com.renrirel.milo.share.sns;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.kakao.kakaolink.KakaoLink;
import com.kakao.kakaolink.KakaoTalkLinkMessageBuilder;
import com.kakao.util.KakaoParameterException;
import com.renrirel.milo.R;
import com.renrirel.milo.network.ServerProtocol;
import com.renrirel.milo.share.ShareActivity;
import com.umeng.analytics.MobclickAgent;

public class Kakao {
    /**
     * True only when the package manager returns a launch intent for the KakaoTalk package, so an
     * installed app with no launcher entry counts as absent.
     */
    public static boolean isInstalled(Context context) {
        boolean bCheck = false;
        Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.kakao.talk");
        if (intent != null) {
            bCheck = true;
        }
        return bCheck;
    }

    public static void shareToKakao(Context context) {

        try  {

            MobclickAgent.onEvent(context, "share_kakao");

            // The cast throws ClassCastException for any other Context, and only
            // KakaoParameterException is caught below.
            ShareActivity act = (ShareActivity)context;
            //1.KakaoLink레퍼런스 객체 구하기 - Context전달
            KakaoLink kakaoLink = KakaoLink.getKakaoLink(context);

            //2.메시지 템플릿 준비하기
            KakaoTalkLinkMessageBuilder msgBuilder = kakaoLink.createKakaoTalkLinkMessageBuilder();

            // Skips as many characters as the player prefix has, without checking that the prefix
            // matches; the rest is the video file name, whose last four characters are swapped for
            // .png, e.g. clip.mp4 becomes clip.png.
            String videoID = act.mVideoUrl.substring(ServerProtocol.url("http://share.example/api/s3/player.php?url=").length());
            String videoName = videoID.substring(0, videoID.length() - 4) + ".png"; // you get *****.png

            String thumbUrl = ServerProtocol.url("http://share.example/api/s3/thumbnail/") + videoName;

            //3.1.텍스트 넣기
            msgBuilder.addText(act.shareTitleText)
                    //3.2.이미지 넣기
                    .addImage(thumbUrl, 300, 400)
                    //3.3.웹링크 버튼 넣기
                    .addWebLink(context.getString(R.string.app_name), act.mVideoUrl);

            //4.메시지 전송
            kakaoLink.sendMessage(msgBuilder, act);
            Log.d("Kakao.class", "thumbnail url: " + thumbUrl +
                    " message:" + act.shareTitleText +  "video url: " + act.mVideoUrl);

            } catch (KakaoParameterException e) {
                    // 파라미터를 빠뜨렸을때 알려줍니다.
                    e.printStackTrace();
            }
    } // end of shareToKakao


} // end of Kakao class
