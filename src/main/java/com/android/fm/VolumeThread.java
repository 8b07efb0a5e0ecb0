/*
 * Raises the music stream volume one step at a time, on its own thread, from a low start toward a
 * target level. The target defaults to the volume current at construction, and callers can change
 * it. They can also stop the ramp, or stop it and set the volume straight to the target.
 */
package com.android.fm;

import android.content.Context;
import android.media.AudioManager;
import android.os.SystemClock;
import android.util.Log;

public class VolumeThread extends Thread {
  private final int SLEEP_TIME = 200;// 修改音量的间隔时间
  AudioManager mAudioManager;
  public int mMaxVolume = 0;
  /**
   * The level the ramp starts from.
   */
  private int mCurrentVolume = 2;
  private static final String STREAM_AMPLIFIER = "volume_music";

  private static final int STREAM_AMPLIFIER_TYPE = AudioManager.STREAM_MUSIC;


  private volatile boolean mIstop = false;
  private Context context = null;

  public VolumeThread(Context context) {
    this.context = context;
    mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    mMaxVolume = mAudioManager.getStreamVolume(STREAM_AMPLIFIER_TYPE);
  }

  public void setMaxVolume(int maxVolume) {
    mMaxVolume = maxVolume;
  }

  public void setThreadStop() {
    mIstop = true;
  }
  
  /**
   * Sets the stop flag and jumps the stream directly to the target with no flags, so no UI or
   * sound accompanies the change.
   */
  public synchronized void stopThreadAndRestoreVolume(){
    mIstop = true;
    mAudioManager.setStreamVolume(STREAM_AMPLIFIER_TYPE,
        mMaxVolume, 0);
      
  }

  @Override
  public void run() {
    super.run();
    while (true) {
  	  Log.i("fmchenzhijun", "mCurrentVolume <= mMaxVolume mCurrentVolume= "+ " "+mCurrentVolume );
      // Checked again with the write under the lock, so no ramp step lands after a restore.
      synchronized (this) {
        if (mIstop) {
          return;
        }
        mAudioManager.setStreamVolume(STREAM_AMPLIFIER_TYPE,
        		mCurrentVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
      }
        SystemClock.sleep(SLEEP_TIME);
        // A stop during the sleep ends the thread here, up to SLEEP_TIME milliseconds later.
        if(mIstop){
            return ;
        }
      if (mCurrentVolume >= mMaxVolume) {
        break;
      }
      mCurrentVolume++;
    }
    Log.i("fmchenzhijun", "mCurrentVolume > mMaxVolume mCurrentVolume= "+mCurrentVolume );

  }
}
