package app.common;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

import app.sdk.core.base.AppHolder;
import it.thun.app.THUN.R;

/**
 * Plays short sounds stored as assets under their file name, when bool/enable_sound is on.
 * A sound that is not among the assets is skipped.
 */
public final class SoundManager {

    private static final SoundManager INSTANCE = new SoundManager();

    private SoundManager() {
    }

    public static SoundManager getInstance() {
        return INSTANCE;
    }

    public void play(String assetName) {
        Context context = AppHolder.getApplication();
        if (context == null || !context.getResources().getBoolean(R.bool.enable_sound)) {
            return;
        }
        MediaPlayer player = new MediaPlayer();
        try (AssetFileDescriptor fd = context.getAssets().openFd(assetName)) {
            player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            player.setOnCompletionListener(MediaPlayer::release);
            player.prepare();
            player.start();
        } catch (IOException | RuntimeException e) {
            player.release();
        }
    }

    public void playSound(String assetName) {
        play(assetName);
    }
}
