package com.ixteren.screenrecorder.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.IBinder;

import java.io.File;
import java.io.IOException;

/**
 * Started by the delete button of the saved-screenshot and saved-recording notifications: deletes
 * the file named by the extra "path", has it rescanned and removes the notification that offered
 * it (10 for a screenshot, 111 for a recording).
 */
public class DeleteService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String path = intent == null ? null : intent.getStringExtra("path");
        if (path != null) {
            File file = new File(path);
            file.delete();
            if (file.exists()) {
                try {
                    file.getCanonicalFile().delete();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (file.exists()) {
                    deleteFile(file.getName());
                }
            }
            MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, null, null);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(path.endsWith(".png") ? 10 : 111);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
