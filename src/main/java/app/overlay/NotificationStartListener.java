/*
 * Handles a tap on the overlay's screenshot control by hiding the overlay and opening
 * ScreenShotActivity. On Android O and later it first registers the service's stopReceiver and
 * creates a minimum-importance channel. It then moves the service to the foreground with an
 * ongoing notification whose stop button broadcasts the action that receiver listens for. Below O,
 * the tap only hides the overlay and opens the activity.
 */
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
        service.overlayView.setVisibility(View.GONE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            IntentFilter intentFilter = new IntentFilter();
            // The action is built from the package name, so the filter here and the intent below
            // must build it the same way to match.
            intentFilter.addAction(service.getPackageName() + ".stopNotification");
            service.registerReceiver(service.stopReceiver, intentFilter);
            ((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel("8181", "Recorder is running", NotificationManager.IMPORTANCE_MIN));
            RemoteViews remoteViews = new RemoteViews(service.getPackageName(), R.layout.custom_notification_1);
            Intent intent = new Intent();
            intent.setAction(service.getPackageName() + ".stopNotification");
            // The stop button broadcasts the action that stopReceiver listens for.
            remoteViews.setOnClickPendingIntent(R.id.stop_notification, PendingIntent.getBroadcast(service, 1212, intent, PendingIntent.FLAG_UPDATE_CURRENT));
            // Channel id 8181 must match the channel created above, because on O and later a
            // notification is posted only to an existing channel.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(service, "8181");
            builder.setSmallIcon(R.drawable.appicon_2);
            builder.setContent(remoteViews);
            builder.setOngoing(true);
            Notification notification = builder.build();
            // FLAG_AUTO_CANCEL is ORed in so the ongoing flag that the builder set is kept.
            notification.flags = (Notification.FLAG_AUTO_CANCEL | notification.flags);
            // startForeground shows the notification under id 2 for as long as the service stays
            // in the foreground.
            service.startForeground(2, notification);
        }
        // CLEAR_TOP closes activities stacked above an existing ScreenShotActivity in its task
        // instead of stacking a second copy.
        Intent intent2 = new Intent(service, ScreenShotActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is needed when starting from a Service.
        intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        service.startActivity(intent2);
    }
}
