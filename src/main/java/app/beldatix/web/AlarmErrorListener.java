/*
 * Handles a media player error for the rest alarm by storing a user-facing failure message and
 * releasing the alarm's player, pending tasks and wake lock.
 */
package app.beldatix.web;

import android.media.MediaPlayer;

public final class AlarmErrorListener implements MediaPlayer.OnErrorListener {
    public final RestAlarm alarm;

    public AlarmErrorListener(RestAlarm restAlarm) {
        this.alarm = restAlarm;
    }

    @Override // android.media.MediaPlayer.OnErrorListener
    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        RestAlarm restAlarm = this.alarm;
        restAlarm.errorMessage = "Não foi possível reproduzir o alarme.";
        restAlarm.release();
        // Returning true marks the error as handled, so the player does not go on to call a
        // completion listener.
        return true;
    }
}
