/*
 * Handles two broadcast actions. One tunes FM to a frequency taken from the FM_MHZ double extra:
 * if FmActivity is already the top activity, it calls setVoiceFre on it; otherwise it starts
 * FmActivity in a new task, passing the frequency on as the same extra. The other action ends the
 * whole process. isActivityTop decides between the two tuning paths by comparing class names.
 */
package com.android.receiver;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.fm.FMApplication;
import com.android.fm.FmActivity;

public class VoiceReceiver extends BroadcastReceiver {
    private static final String TAG = VoiceReceiver.class.getName();
    public static final String WIDGET_VOICE_FM = "COM.CYRATRA.FM_OPTION";
    public static final String WIDGET_VOICE_CLOSE_FM = "COM.CYRATRA.FM_CLOSE";
    public static final String VOICE_FM_KEY = "FM_MHZ";
    /**
     * Used when the intent has no FM_MHZ extra, so such an intent tunes to 87.5.
     */
    public static final double default_mhz = 87.5;
    public FmActivity fmActivity = null;
    private Activity mActivity = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        double mhz = intent.getDoubleExtra(VOICE_FM_KEY, default_mhz) ;
        // Switching on a String throws NullPointerException when getAction() returned null.
        switch (action){
            case WIDGET_VOICE_FM:
                if(isActivityTop(context, FmActivity.class)){
                    Log.d(TAG,"Fm页面已经存在");
                    // The application's current activity can still differ from FmActivity, in
                    // which case the instanceof check below skips tuning altogether.
                    mActivity=FMApplication.getInstance().getCurrentActivity();
                    if(mActivity instanceof FmActivity){
                        fmActivity = (FmActivity)mActivity;
                        fmActivity.setVoiceFre(mhz);
                    }
                }else{
                    Log.d(TAG,"打开Fm页面");
                    Intent intent2 = new Intent(context, FmActivity.class);
                    intent2.putExtra(VOICE_FM_KEY, mhz);
                    // A receiver's context is not an activity, so starting one from it needs
                    // FLAG_ACTIVITY_NEW_TASK.
                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent2);
                }
                break;
            case  WIDGET_VOICE_CLOSE_FM:
                // Terminates the process at once without finishing activities or returning from
                // onReceive normally.
                System.exit(0);
                break;
            default:
                break;
        }
    }
    /**
     * Only the class name of the top activity in the most recent task is compared.
     */
    public boolean isActivityTop(Context context, Class cls) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningTasks(1) returns at most one task; get(0) throws IndexOutOfBoundsException if
        // the list is empty.
        ComponentName cn = manager.getRunningTasks(1).get(0).topActivity;
        String nowTopActivity = cn.getClassName();
        String topActivity = cls.getName();
        if (nowTopActivity.equals(topActivity)) {
            return true;
        }

        return false;
    }
}
