/*
 * Gives ScannerActivity haptic feedback and reacts to media player errors. Despite the method
 * name, the feedback is only a vibration and no sound is played.
 */
package cn.com.solvovex.bacchus.modules.scanner.manager;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;

import cn.com.solvovex.bacchus.modules.scanner.activity.ScannerActivity;

import java.io.Closeable;

/**
 * Manages vibrations for {@link ScannerActivity}.
 */
public final class BeepManager implements MediaPlayer.OnErrorListener, Closeable {
  /**
   * Vibration length in milliseconds.
   */
  private static final long VIBRATE_DURATION = 50L;

  private final Activity activity;

  public BeepManager(ScannerActivity activity) {
    this.activity = activity;
  }

  public synchronized void playBeepSoundAndVibrate() {
      Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
      vibrator.vibrate(VIBRATE_DURATION);
  }

  @Override
  public synchronized boolean onError(MediaPlayer mp, int what, int extra) {
    // A dead media server finishes the whole activity; any other error calls close, which does
    // nothing.
    if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
      // media server died, so finish
      activity.finish();
    } else {
      // possibly media player error, so release
      close();
    }
    // Returning true tells MediaPlayer the error was handled.
    return true;
  }

  @Override
  public synchronized void close() {

  }
}
