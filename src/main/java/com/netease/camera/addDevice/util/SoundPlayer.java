/*
 * Plays a raw audio resource through one lazily created MediaPlayer on the music stream while
 * holding transient audio focus. play creates and prepares the player on first use, starts it and
 * then requests focus. The focus listener pauses, resumes or stops the player as focus changes.
 * When playback completes, stop runs, releasing the player and abandoning focus, so the next play
 * builds a fresh player. release also clears the AudioManager, which play needs, so play must not
 * be called after release.
 */
package com.netease.camera.addDevice.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.netease.camera.global.application.CamApplication;

import java.io.IOException;

public class SoundPlayer {

    private MediaPlayer mMediaPlayer;
    private AudioManager mAudioManager;
    /**
     * Holds the last resource passed to play; it is used to rebuild the player when focus returns
     * after the player was released.
     */
    private int mResourceId;

    AudioManager.OnAudioFocusChangeListener mAudioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {

            // PAUSE
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                // A transient loss only pauses, so regaining focus can resume from the same
                // position.
                if (mMediaPlayer.isPlaying()) mMediaPlayer.pause();
            //  RESUME
            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                // A null player here means stop or release already ran. A new one is prepared from
                // mResourceId, but this branch does not start it.
                if (mMediaPlayer == null) initPlayer(mResourceId);
                else if (!mMediaPlayer.isPlaying()) {
                    mMediaPlayer.start();
                }
            //  STOP
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                if (mMediaPlayer.isPlaying()) mMediaPlayer.stop();
                // A permanent loss also gives focus back.
                mAudioManager.abandonAudioFocus(mAudioFocusListener);
            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                if (mMediaPlayer.isPlaying()) mMediaPlayer.stop();
            } else if (focusChange == 0) {
                if (mMediaPlayer.isPlaying()) mMediaPlayer.stop();
            }
        }
    };

    public SoundPlayer(Context context) {
        // The audio service is taken from the application instance rather than the given context.
        mAudioManager = (AudioManager) CamApplication.Instance().getSystemService(Context.AUDIO_SERVICE);
    }

    public void play(int resourceID) {
        mResourceId = resourceID;
        // start runs once before focus is requested and again when focus is granted. Calling start
        // on a MediaPlayer that is already started has no effect.
        if (mMediaPlayer != null) mMediaPlayer.start();
        else { initPlayer(resourceID); mMediaPlayer.start();}

        int result = mAudioManager.requestAudioFocus(mAudioFocusListener,
                // Use the music stream.
                AudioManager.STREAM_MUSIC,
                // Request transient focus.
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            mMediaPlayer.start();
        }
    }

    public void stop(){
        // A playing player is stopped then released; a paused or completed one is only released.
        // Either way the field is cleared, so the next play prepares a new player.
        if(mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        } else if (mMediaPlayer != null){
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mAudioManager.abandonAudioFocus(mAudioFocusListener);
    }

    public void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if(mAudioManager != null) {
            mAudioManager.abandonAudioFocus(mAudioFocusListener);
            mAudioManager = null;
        }
    }

    private void initPlayer(int resourceID) {
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();

            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setOnCompletionListener(mCompletionListener);
            // This listener replaces the one set on the line above, so on completion stop() runs,
            // releasing the player and abandoning focus.
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stop();
                }
            });

            Resources resources = CamApplication.Instance().getResources();
            // openRawResourceFd gives the raw resource's offset and length inside the package
            // file. The descriptor is closed once setDataSource has it, and prepare blocks the
            // calling thread until the player is ready.
            AssetFileDescriptor assetFileDescriptor = resources.openRawResourceFd(resourceID);
            try {
                mMediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(),
                        assetFileDescriptor.getStartOffset(),
                        assetFileDescriptor.getLength());
                assetFileDescriptor.close();
                mMediaPlayer.prepare();
            } catch (IOException e) {
                // On IOException the half-built player is dropped by clearing the field.
                mMediaPlayer = null;
            }
        }
    }

    private final MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            mp.seekTo(0);
        }
    };

}
