/*
 * Listens to the music volume SeekBar. It forwards each progress value to MusicView as a volume
 * and swaps the two end icons to reflect mute, maximum or a middle level.
 */
package com.renrirel.milo.view;

import android.widget.SeekBar;

import com.renrirel.milo.R;

class VolumeChangeListener implements SeekBar.OnSeekBarChangeListener {
    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The progress is scaled by 0.01, so 75 becomes 0.75. fromUser is not checked, so
        // setProgress calls made in code also push the volume.
        musicView.musicViewChangedVolume(progress * 0.01f);
        // Each extreme updates only one icon. At 0 the min icon keeps its last image, and at 100
        // the max icon does.
        if(progress == 0) {
            musicView.maxVolumeIcon.setImageResource(R.drawable.ic_traced_volume_off);
        }
        else if(progress == 100) {
            musicView.minVolumeIcon.setImageResource(R.drawable.ic_traced_no_volume);
        }
        else {
            musicView.maxVolumeIcon.setImageResource(R.drawable.ic_traced_volume_on);

            // In the middle range, the min icon shows sound only when a track is selected.
            if(musicView.musicSelected){
                musicView.minVolumeIcon.setImageResource(R.drawable.ic_traced_sound);
            }
            else{
                musicView.minVolumeIcon.setImageResource(R.drawable.ic_traced_no_volume);
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }

    VolumeChangeListener(MusicView musicView) {
        this.musicView = musicView;
    }

    final MusicView musicView;
}
