/*
 * Runs one of the rest alarm's two steps on the alarm's main-looper handler. Mode 0 starts a
 * looping alarm sound and schedules the stop task two minutes later. Any other mode releases
 * everything. RestAlarm creates and posts both instances, so the player, error message and wake
 * lock touched here are shared with RestAlarm and AlarmErrorListener.
 */
package app.beldatix.web;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;

import app.beldatix.android.R;

public final class AlarmTask implements Runnable {
    public final int mode;
    public final RestAlarm alarm;

    public AlarmTask(RestAlarm restAlarm, int mode) {
        this.mode = mode;
        this.alarm = restAlarm;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                RestAlarm restAlarm = this.alarm;
                Context context = restAlarm.context;
                try {
                    // A muted stream only sets a warning, and playback is still attempted.
                    if (((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_ALARM) == 0) {
                        restAlarm.errorMessage = "O volume de alarme está zerado. Ajuste-o nas configurações de som do celular.";
                    }
                    // The alarm usage makes the alarm stream's volume apply.
                    MediaPlayer player = MediaPlayer.create(context, R.raw.rest_alarm, new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build(), AudioManager.AUDIO_SESSION_ID_GENERATE);
                    // The player is stored before the null check so that release() can free it
                    // later. MediaPlayer.create returns null when creation fails, and that case is
                    // sent to the catch below.
                    restAlarm.player = player;
                    if (player == null) {
                        throw new IllegalStateException();
                    }
                    // Errors during playback go through AlarmErrorListener, which sets the same
                    // message as the catch and releases.
                    player.setOnErrorListener(new AlarmErrorListener(restAlarm));
                    restAlarm.player.setLooping(true);
                    restAlarm.player.start();
                    // stopTask (mode 1) runs release() after 120000 ms, ending two minutes of
                    // looping.
                    restAlarm.handler.postDelayed(restAlarm.stopTask, 120000L);
                    return;
                } catch (RuntimeException e) {
                    restAlarm.errorMessage = "Não foi possível reproduzir o alarme.";
                    restAlarm.release();
                    return;
                }
            default:
                this.alarm.release();
                return;
        }
    }
}
