/*
 * Plays a rest-timer alarm at a given wall-clock end time. schedule() resets any previous alarm
 * and, when armed for an end time up to about an hour ahead, holds a partial wake lock and posts
 * startTask on the main looper. startTask plays a looping sound and posts stopTask. release()
 * cancels both tasks, frees the player and drops the wake lock. errorMessage holds the latest
 * user-facing problem and is empty when there is none.
 */
package app.beldatix.web;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import app.beldatix.android.MainActivity;

public final class RestAlarm {
    public final Context context;
    public final Handler handler;
    public final AlarmTask startTask;
    public final AlarmTask stopTask;
    public final PowerManager.WakeLock wakeLock;
    public boolean armed;
    public MediaPlayer player;
    public long restEndTime;
    public String errorMessage;

    public RestAlarm(MainActivity mainActivity) {
        this.handler = new Handler(Looper.getMainLooper());
        this.errorMessage = "";
        this.startTask = new AlarmTask(this, 0);
        this.stopTask = new AlarmTask(this, 1);
        this.context = mainActivity.getApplicationContext();
        // Without reference counting, a single release frees it.
        this.wakeLock = ((PowerManager) mainActivity.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "BeldaTix:RestAlarm");
        this.wakeLock.setReferenceCounted(false);
    }

    public final void schedule(long endTime, boolean enabled) {
        // A repeated call with the same end time and flag changes nothing, so an alarm that is
        // playing is not restarted.
        if (this.restEndTime != endTime || this.armed != enabled) {
            release();
            this.restEndTime = 0L;
            this.armed = false;
            this.errorMessage = "";
            // The delay comes from the current clock. An end time already past gives a delay of
            // zero or less, which stores the new values but schedules nothing.
            long delay = endTime - System.currentTimeMillis();
            this.restEndTime = endTime;
            this.armed = enabled;
            if (endTime != 0L && enabled && delay > 0L) {
                // 3601000 ms is 60 minutes and one second. Longer rests are refused with a message
                // and no alarm.
                if (delay > 3601000L) {
                    this.errorMessage = "O descanso pode durar até 60 minutos.";
                    return;
                }
                try {
                    // Stay awake until the alarm has finished playing
                    this.wakeLock.acquire(125000L + delay);
                    // Example: a delay of 300000 ms gives a wake-lock timeout of 425000 ms, which
                    // outlasts the 120000 ms of playback that stopTask ends.
                    this.handler.postDelayed(this.startTask, delay);
                    return;
                } catch (RuntimeException e) {
                    this.errorMessage = "Não foi possível preparar o alarme.";
                    release();
                    return;
                }
            }
        }
    }

    public final void release() {
        // Removing callbacks that are not posted does nothing, so release() can be called
        // repeatedly from any path.
        this.handler.removeCallbacks(this.startTask);
        this.handler.removeCallbacks(this.stopTask);
        MediaPlayer player = this.player;
        if (player != null) {
            player.release();
            this.player = null;
        }
        PowerManager.WakeLock wakeLock = this.wakeLock;
        // Checked because the lock may already have timed out or been released.
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }
}
