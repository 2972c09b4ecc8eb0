package app.overlay;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import com.ixteren.screenrecorder.R;
import com.ixteren.screenrecorder.screenshot.ScreenShotActivity;
import com.ixteren.screenrecorder.service.RecorderScreenService;

import androidx.core.app.NotificationCompat;

public class NotificationStartListener implements View.OnClickListener
{
    public final RecorderScreenService service;

    public NotificationStartListener(RecorderScreenService service) {
        this.service = service;
    }

    @Override
    public void onClick(View v) {
        RecorderScreenService service = this.service;
        // 8 is View.GONE.
        service.overlayView.setVisibility(8);
        // Notification channels exist only from API 26; below it no foreground notification is
        // posted.
        if (Build.VERSION.SDK_INT >= 26) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction((service.getPackageName() + ".stopNotification"));
            service.registerReceiver(service.stopReceiver, intentFilter);
            ((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel("8181", "Recorder is running", NotificationManager.IMPORTANCE_MIN));
            RemoteViews remoteViews = new RemoteViews(service.getPackageName(), R.layout.custom_notification_1);
            Intent intent = new Intent();
            intent.setAction((service.getPackageName() + ".stopNotification"));
            // 134217728 is FLAG_UPDATE_CURRENT; the stop button broadcasts the action that
            // stopReceiver listens for.
            remoteViews.setOnClickPendingIntent(R.id.stop_notification, PendingIntent.getBroadcast(service, 1212, intent, 134217728));
            NotificationCompat.Builder builder = new NotificationCompat.Builder(service, "8181");
            builder.setSmallIcon(R.drawable.appicon_2);
            builder.setContent(remoteViews);
            builder.setOngoing(true);
            Notification notification = builder.build();
            notification.flags = (Notification.FLAG_AUTO_CANCEL | notification.flags);
            service.startForeground(2, notification);
        }
        Intent intent2 = new Intent(service, ScreenShotActivity.class);
        // 335544320 is FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TOP, the former needed when
        // starting from a Service.
        intent2.addFlags(335544320);
        service.startActivity(intent2);
    }
}
