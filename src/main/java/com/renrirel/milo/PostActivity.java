package com.renrirel.milo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.renrirel.milo.activity.MLActivity;
import com.renrirel.milo.share.ShareActivity;
import com.renrirel.milo.view.MusicView;
import com.renrirel.milokit.music.MLMusicPool;
import com.renrirel.milokit.player.MLPlayer;
import com.renrirel.milokit.utils.MLGlobalData;

/**
 * The screen after recording: plays the recorded clips over and over, picks the background music
 * (MLGlobalData's music id, which the share screen composes with the clips) and goes on to the
 * share screen. Close goes back to the camera, where the clips stay.
 */
public class PostActivity extends MLActivity implements MLPlayer.MLPlayerDelegate {

    MLPlayer player;
    MusicView musicView;

    public void goShareActivity(View view) {
        // The extra tells ShareActivity that this screen opened it.
        startActivity(new Intent(this, ShareActivity.class).putExtra("from", "post"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post);

        player = new MLPlayer(this);
        player.setDelegate(this);
        ((FrameLayout) findViewById(R.id.post_player_container)).addView(player);

        // PostMusicView is static, so it holds the activity as a field in order to finish it on
        // close.
        musicView = new PostMusicView(this);
        ((ViewGroup) findViewById(R.id.post_music_container)).addView(musicView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        player.startPlayer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback stops while the screen is hidden and starts again in onResume.
        player.onPause();
    }

    @Override
    public void onFinishPlayer() {
        // Restarting each time the player finishes is what makes the clips loop.
        player.restartPlayer();
    }

    @Override
    public void onPlaying(int frameIndex, int clipIndex) {
    }

    /**
     * The music picked here is the one the video gets; the remove button takes it off.
     */
    private static class PostMusicView extends MusicView {
        private final PostActivity activity;

        PostMusicView(PostActivity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        public void musicViewSelectedMusic(int position) {
            // The global data keeps the pool's music id, so the list position is turned into an id
            // here.
            MLGlobalData.getInstance().setMusicID(MLMusicPool.getInstance().getID(position));
        }

        @Override
        public void musicViewChangedVolume(float volume) {
            MLGlobalData.getInstance().setMusicVolume(volume);
        }

        @Override
        public void musicViewPushedRemoveButton() {
            // Setting the id to 0 is how the remove button takes the music off.
            MLGlobalData.getInstance().setMusicID(0);
        }

        @Override
        public void musicViewPushedCloseButton() {
            activity.finish();
        }
    }
}
