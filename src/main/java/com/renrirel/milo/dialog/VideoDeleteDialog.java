/*
 * Asks before deleting a recorded video. The overlay and cancel both just dismiss. Delete removes
 * the video file under the shared video path and its thumbnail under that path's /.thumb/ folder.
 * If at least one removal succeeds, it dismisses, finishes the calling activity and starts
 * MyPagesActivity. The context is cast to Activity on that path, so it must be an Activity.
 */
package com.renrirel.milo.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.renrirel.milo.R;
import com.renrirel.milo.mypage.MyPagesActivity;
import com.renrirel.milokit.utils.MLDeleteFile;
import com.renrirel.milokit.utils.MLFilePath;

/**
 * 비디오 삭제 확인창
 * - 배경 터치 또는 취소 버튼을 누를시 창만 닫는다.
 * - 삭제 버튼을 누를시 기록된 비디오를 파일 시스템에서 삭제한다
 **/
public class VideoDeleteDialog extends Dialog implements View.OnClickListener {

    // 다이얼로그를 호출한 비디오에 해당하는 파일네임
    private String fileName;

    // 버튼들
    private LinearLayout overlayLayout;
    private Button cancelButton;
    private Button deleteButton;

    // context
    private Context context;

    /**
     * fileName is joined directly after the video path, so any separator must already be part of
     * one of the two.
     */
    public VideoDeleteDialog(Context context, String fileName) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.context = context;
        this.fileName = fileName;
    }

    // Immersive Mode를 설정하는 함수
    private void setImmersiveMode() {
        // On KitKat and later, hides the navigation bar with sticky immersive mode and installs
        // the shared listener that hides it again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LOW_PROFILE
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

            final View decorView = getWindow().getDecorView();
            decorView.setOnSystemUiVisibilityChangeListener(new VideoDeleteSystemUiListener(this, decorView));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A click on the full-size overlay layout only closes the dialog.
            case R.id.video_delete_dialog_overlay:
                dismiss();
                break;

            case R.id.video_delete_dialog_cancel_btn:
                dismiss();
                break;

            // Every case in this method compares the clicked view's id against the layout's ids.
            case R.id.video_delete_dialog_delete_btn:

                // 비디오 영상을 파일 시스템에서 삭제
                boolean videoResult = MLDeleteFile.deleteFile(MLFilePath.VIDEO_FILE_PATH + fileName);

                // 썸네일 이미지 삭제
                String imageName = fileName.replace("mp4", "jpg");
                // replace changes every "mp4" in the name, so "clip.mp4" becomes "clip.jpg", and
                // "mp4a.mp4" becomes "jpga.jpg".
                boolean thumbnailResult = MLDeleteFile.deleteFile((MLFilePath.VIDEO_FILE_PATH + "/.thumb/") + imageName);

                // Leaving the screen needs only one of the two deletions to succeed. If both fail,
                // the dialog stays open and nothing else happens.
                if(videoResult || thumbnailResult){
                    // The dialog is dismissed before its activity finishes.
                    dismiss();
                    ((Activity) context).finish();

                    // 마이 페이지로 이동
                    Intent intent = new Intent(context, MyPagesActivity.class);
                    // SINGLE_TOP reuses MyPagesActivity if it is already at the top of the task,
                    // instead of stacking a new copy.
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startActivity(intent);
                }

                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_delete_dialog);

        setImmersiveMode();
        // Cancelable stays at its default, so the back key still closes the dialog.
        setCanceledOnTouchOutside(false);

        setImmersiveMode();

        // 버튼, 레이아웃 얻어오기
        overlayLayout = (LinearLayout) findViewById(R.id.video_delete_dialog_overlay);
        cancelButton = (Button) findViewById(R.id.video_delete_dialog_cancel_btn);
        deleteButton = (Button) findViewById(R.id.video_delete_dialog_delete_btn);

        // 버튼에 클릭 리스너 부착
        overlayLayout.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

    /** Hides the navigation bar again while the dialog is up, as WarningDialog's listener does. */
    private static class VideoDeleteSystemUiListener extends WarningDialog.WarningSystemUiListener {
        VideoDeleteSystemUiListener(Dialog dialog, View decorView) {
            super(dialog, decorView);
        }
    }

}
