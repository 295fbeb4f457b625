/*
 * Turns the track announcements from MediaService into an ongoing notification and keeps the
 * process in the foreground while it shows. Each STARTFOREGROUND intent builds a new notification
 * from the extras and posts it under one fixed id, so a new track replaces the previous
 * notification instead of adding another. STOPFOREGROUND removes the notification and ends the
 * service.
 */
package com.lanravel.voxwebmusic;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

/**
 * Keeps playback in the foreground. MediaService sends STARTFOREGROUND with the extras "artist",
 * "song" and "album" (the cover, or null) for each new track, and STOPFOREGROUND when it stops.
 */
public class BackgroundService extends Service {

    private static final int NOTIFICATION_ID = 101;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, or any other action, falls through both branches and only returns.
        if (intent != null && MediaService.STARTFOREGROUND.equals(intent.getAction())) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.disco)
                    .setContentTitle(intent.getStringExtra("artist"))
                    .setContentText(intent.getStringExtra("song"))
                    .setOngoing(true);
            // The cover is optional. Without it the notification shows only the small icon.
            Bitmap album = intent.getParcelableExtra("album");
            if (album != null) {
                builder.setLargeIcon(album);
            }
            // The id is the same on every call, so a repeated call updates the posted
            // notification.
            startForeground(NOTIFICATION_ID, builder.build());
        } else if (intent != null && MediaService.STOPFOREGROUND.equals(intent.getAction())) {
            // Passing true removes the notification as well. stopSelf then ends the service, so
            // the next STARTFOREGROUND creates it again.
            stopForeground(true);
            stopSelf();
        }
        // The system does not recreate the service after killing it, so no notification is rebuilt
        // without fresh track extras.
        return START_NOT_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
