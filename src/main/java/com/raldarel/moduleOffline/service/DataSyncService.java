/*
 * Each start command sends a sync broadcast to DataSyncReceiver at once and arms an alarm that
 * repeats that broadcast, and onDestroy cancels the alarm. Arming and cancelling build the
 * PendingIntent the same way, so both refer to the same alarm.
 */
package com.raldarel.moduleOffline.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import com.raldarel.moduleOffline.receiver.DataSyncReceiver;
import com.raldarel.utility.Constants;

/**
 * Has DataSyncReceiver upload the offline rows at once, then every
 * Constants.DATA_SYNC_SERVICE_INTERVAL through a repeating alarm until the service stops.
 */
public class DataSyncService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        sendBroadcast(new Intent(this, DataSyncReceiver.class));
        // ELAPSED_REALTIME counts from boot, so wall-clock changes do not move it, and it does not
        // wake a sleeping device. The first repeat comes one interval from now because a sync was
        // just sent. A repeated start replaces the alarm instead of adding another, since the
        // PendingIntent is equal.
        getAlarmManager().setRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + Constants.DATA_SYNC_SERVICE_INTERVAL,
                Constants.DATA_SYNC_SERVICE_INTERVAL, getSyncIntent());
        // After the system kills the service, START_STICKY has it restarted with a null intent.
        // The intent is never read, so such a restart just resends the sync and re-arms the alarm.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        getAlarmManager().cancel(getSyncIntent());
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // No clients can bind. The service is only started and stopped.
        return null;
    }

    private AlarmManager getAlarmManager() {
        return (AlarmManager) getSystemService(ALARM_SERVICE);
    }

    private PendingIntent getSyncIntent() {
        // Request code 0 and the same explicit intent give a PendingIntent equal to the earlier
        // one, which is what lets cancel in onDestroy find the armed alarm.
        return PendingIntent.getBroadcast(this, 0, new Intent(this, DataSyncReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
