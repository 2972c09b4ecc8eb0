/*
 * Captures the screen through MediaProjection, saves the frame as a cropped PNG and posts a
 * notification for it. onCreate builds the output path and checks storage permission, then
 * startScreenCapture asks for capture consent. onActivityResult creates the projection, a virtual
 * display that renders into an ImageReader, and an orientation listener, then closes the activity.
 * Frames reach ImageAvailableListener on the activity's handler; it saves at most two successful
 * frames and notifies only for the first. The static projection and messageHandler are shared
 * across instances, and the display and reader are rebuilt on rotation and released when the
 * projection's callback reports a stop.
 */
package com.ixteren.screenrecorder.screenshot;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.ThumbnailUtils;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Size;
import android.view.Display;
import android.view.OrientationEventListener;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.ixteren.screenrecorder.R;
import com.ixteren.screenrecorder.activity.MainActivity;
import com.ixteren.screenrecorder.service.DeleteService;
import com.ixteren.screenrecorder.service.ShareImageReceive;

import app.ui.CountdownView;

import app.projection.ProjectionStopper;

import prefs.CountdownConfig;
import prefs.ShotPrefs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import app.common.AppData;

/**
 * Registered as the countdown's finish listener, but onFinish is empty, so capture is started from
 * onCreate and the permission result whether or not the countdown has finished.
 */
public class ScreenShotActivity extends Activity implements CountdownView.OnFinishListener {

    public MediaProjectionManager projectionManager;
    /**
     * Static so setupVirtualDisplay and ProjectionCallback reach it without an instance. It holds
     * the latest projection from any instance of this activity.
     */
    public static MediaProjection projection;
    public VirtualDisplay virtualDisplay;
    public int densityDpi;
    /**
     * Filled from the display size in setupVirtualDisplay and reused as the capture size when each
     * frame is converted.
     */
    public int width, height;
    /**
     * Last display rotation seen by OrientationListener; it starts at 0, so the first callback
     * rebuilds the display if the device is not at rotation 0.
     */
    public int rotation;
    public Handler handler;
    public ImageReader imageReader;
    public OrientationListener orientationEventListener;
    public String filePath;
    /**
     * Count of successful saves since onCreate; it gates the notification and stops frame handling
     * once it passes 1.
     */
    public int captureCount = 0;
    public ShotPrefs storageHelper;
    public CountdownConfig countdownConfig;
    public TextView textView;
    public Display display;
    /**
     * Static and read only in onCreate. replyMessenger is built from it only if it is non-null at
     * that point.
     */
    public static Handler    messageHandler;
    public Messenger replyMessenger = null;

    /**
     * Needs projection, display, densityDpi and handler to be set first. The reader holds up to
     * two images in RGBA_8888 at the display's current size, and its listener runs on the
     * activity's handler. Called again after rotation, it picks up the swapped width and height.
     */
    public static void setupVirtualDisplay(ScreenShotActivity activity) {
        Point size = new Point();
        activity.display.getSize(size);
        activity.width = size.x;
        activity.height = size.y;
        activity.imageReader = ImageReader.newInstance(activity.width, activity.height, PixelFormat.RGBA_8888, 2);
        activity.virtualDisplay = ScreenShotActivity.projection.createVirtualDisplay("sh_screenshot", activity.width, activity.height, activity.densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC | DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY, activity.imageReader.getSurface(), null, null);
        activity.imageReader.setOnImageAvailableListener(activity.new ImageAvailableListener(), activity.handler);
    }

    public class ImageAvailableListener implements ImageReader.OnImageAvailableListener {
        public ImageAvailableListener() {
        }

        @Override
        public void onImageAvailable(ImageReader reader) {
            // A frame after the second successful save is not handled here. It is still left in
            // the reader, because this return comes before acquireLatestImage and close.
            if (captureCount>1){
                return;
            }

            Bitmap bitmap = null;
            Bitmap bitmapFinal = null;
            FileOutputStream fos = null;
            Image image = null;
            try {
                // acquireLatestImage drops older queued frames and returns null if none is ready.
                // The image is closed in the outer finally, because the reader throws once more
                // than two images are held.
                if ((image = imageReader.acquireLatestImage()) != null) {
                    Image.Plane[] planes = image.getPlanes();
                    ByteBuffer buffer = planes[0].getBuffer();
                    int pixelStride = planes[0].getPixelStride();
                    int rowStride = planes[0].getRowStride();
                    // Rows in the buffer can be longer than width pixels. For example, width 1080,
                    // pixelStride 4 and rowStride 4352 give 4352 - 4320 = 32 padding bytes, which
                    // is 8 extra pixels, so the bitmap is 1088 wide.
                    int rowPadding = rowStride - pixelStride * width;
                    // Widen the bitmap by the row padding so the buffer can be copied into it row by row.

                    bitmap = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);

                    bitmap.copyPixelsFromBuffer(buffer);
                    try {
                        // Crop to the bounds of the non-transparent pixels and write the result out.
                        fos = new FileOutputStream(filePath);
                        int smallRight=-1, smallBottom=-1, smallTop=0, smallLeft=0;
                        boolean has = false;
                        // w includes the padding columns, so the scans below also look at them.
                        int h = bitmap.getHeight();
                        int w = bitmap.getWidth();
                        // Each of the four scans stops at the first column or row holding a pixel
                        // whose ARGB value is not 0, meaning not fully transparent black. When the
                        // frame has no such pixel, each scan reads every pixel.
                        for (int x = 0; x < w && (!has);x++) {
                            for (int y = 0; y < h; y++) {
                                if (bitmap.getPixel(x, y) != 0) {
                                    has = true;
                                    smallLeft = x;
                                    break;
                                }
                            }
                        }
                        has=false;
                        for (int x = w - 1; x >= 0 && (!has); x--) {
                            for (int y = 0; y < h; y++) {
                                if (bitmap.getPixel(x, y) != 0) {
                                    has = true;
                                    smallRight = x;
                                    break;
                                }
                            }
                        }

                        has=false;
                        for (int y=0;y<h&&(!has);y++) {
                            for (int x=0;x<w;x++){
                                if (bitmap.getPixel(x,y)!=0){
                                    has=true;
                                    smallTop=y;
                                    break;
                                }
                            }
                        }
                        has=false;
                        for (int y=h-1;y>=0&&(!has);y--) {
                            for (int x=0;x<w;x++){
                                if (bitmap.getPixel(x,y)!=0){
                                    has=true;
                                    smallBottom=y;
                                    break;
                                }
                            }
                        }

                        // The bounds found are inclusive. If every pixel is zero, they keep their
                        // start values. The crop then has width 0, createBitmap throws, the catch
                        // below logs it, and captureCount is not incremented.
                        bitmapFinal = Bitmap.createBitmap(bitmap,smallLeft,smallTop,smallRight-smallLeft+1,smallBottom-smallTop+1);
                        bitmapFinal.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        // Asks the media scanner to index the new file so gallery apps can see it.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(filePath))));
                        // Only the first successful save posts a notification. A second save
                        // writes to the same filePath and overwrites the first file without a new
                        // notification.
                        if (captureCount==0){
                            showNotification(filePath);
                        }
                        captureCount++;
                        // The listener in AppData is called after every successful save, including
                        // the second.
                        if (AppData.screenshotListener!=null){
                            AppData.screenshotListener.onScreenshotSaved(filePath);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (fos!=null) {
                            try {
                                fos.close();
                            } catch (IOException ioe) {
                                ioe.printStackTrace();
                            }
                        }
                        if (bitmapFinal!=null) {
                            bitmapFinal.recycle();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (bitmap!=null) {
                        bitmap.recycle();
                    }
                    if (image!=null) {
                        image.close();
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }
    }

    //定向监听
    public class OrientationListener extends OrientationEventListener {
        public OrientationListener(Context pContext) {
            super(pContext);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            //当设备方向改变时逐次调用此方法
            //检测方向是否已经改变
            int rotation = display.getRotation();
            // Rotation is one of the display's four rotation constants, so only a change of 90
            // degrees or more triggers a rebuild. The listener fires for every small tilt.
            if (rotation != ScreenShotActivity.this.rotation) {
                ScreenShotActivity.this.rotation = rotation;
                try {
                    // clean up
                    if (virtualDisplay != null) {
                        virtualDisplay.release();
                    }
                    if (imageReader != null) {
                        // The listener is removed before close so no frame callback runs against a
                        // closed reader.
                        imageReader.setOnImageAvailableListener(null, null);
                        imageReader.close();
                    }

                    try {
                        // Blocks the thread delivering orientation events for 400 ms before the
                        // display is rebuilt with the new size.
                        Thread.sleep(400);
                    } catch (InterruptedException ie) {
                        ie.printStackTrace();
                    }
                    // re-create virtual display depending on device width / height
                    ScreenShotActivity.setupVirtualDisplay(ScreenShotActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds a notification with small and large custom layouts, each showing a thumbnail of the
     * saved file and share and delete buttons. Any failure while loading a thumbnail is caught, so
     * the notification is still posted without that image.
     */
    public void showNotification(String pImagePath) {
        // Sends the system broadcast that closes open system dialogs, such as the notification
        // shade, before the notification is posted.
        sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", new File(pImagePath));
        } else {
            Uri.fromFile(new File(pImagePath));
        }

        Intent toMainActivity = new Intent(ScreenShotActivity.this, MainActivity.class);
        // MainActivity receives the extra "Screenshots" with the value 103 when the notification
        // body is tapped.
        toMainActivity.putExtra("Screenshots", 103);
        PendingIntent contentIntent = PendingIntent.getActivity(ScreenShotActivity.this, 0, toMainActivity, 0);
        NotificationManager notificationmanager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        RemoteViews contentViewSmall = new RemoteViews(getPackageName(), R.layout.custom_notification_small);

        contentViewSmall.setTextViewText(R.id.txt_title, "Screenshot captured");
        contentViewSmall.setTextViewText(R.id.txt_sec_title, "Touch to view screenshot");

        RemoteViews contentViewBig = new RemoteViews(getPackageName(), R.layout.custom_notification_3);
        contentViewBig.setTextViewText(R.id.txt_title, "Screenshot captured");
        contentViewBig.setTextViewText(R.id.txt_sec_title, "Touch to view screenshot");
        Bitmap bitmep_smal = null;
        Bitmap bitmep_large = null;
        try {
            // From Android Q, createImageThumbnail decodes at a reduced size directly from the
            // file. Older versions decode the full file and then center-crop it to 96 by 96.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                bitmep_smal = ThumbnailUtils.createImageThumbnail(new File(pImagePath), new Size(90, 90), new CancellationSignal());
            } else {
                bitmep_smal = BitmapFactory.decodeFile(pImagePath);
                bitmep_smal = ThumbnailUtils.extractThumbnail(bitmep_smal, 96, 96);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                bitmep_large = ThumbnailUtils.createImageThumbnail(new File(pImagePath), new Size(1024, 786), new CancellationSignal());
            } else {
                bitmep_large = BitmapFactory.decodeFile(pImagePath);
                bitmep_large = ThumbnailUtils.extractThumbnail(bitmep_large, 1024, 786);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The channel id and notification id are fixed, so each new screenshot replaces the
        // previous notification instead of adding another.
        String channelId = "8282";
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
        int notificationId = 10;
        builder.setSmallIcon(R.drawable.appicon_2);
        builder.setAutoCancel(true);
        builder.setWhen(System.currentTimeMillis());
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);

        // Set the intent that will fire when the user taps the notification
        builder.setContentIntent(contentIntent);
        builder.setCustomContentView(contentViewSmall);
        builder.setCustomBigContentView(contentViewBig);

        builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());

        Intent shareIntent = new Intent(ScreenShotActivity.this, ShareImageReceive.class);
        shareIntent.putExtra("path", pImagePath);
        // PendingIntent matching ignores extras. FLAG_CANCEL_CURRENT replaces the earlier intent
        // with request code 0, so the share and delete buttons carry the new path and not the one
        // from a previous screenshot.
        PendingIntent sharePendingIntent = PendingIntent.getBroadcast( this, 0, shareIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        Intent deleteIntent = new Intent(ScreenShotActivity.this, DeleteService.class);
        deleteIntent.putExtra("path", pImagePath);
        PendingIntent deletePendingIntent = PendingIntent.getService( this, 0, deleteIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        
        // A thumbnail that failed to load is null here, and the image view gets no bitmap.
        contentViewSmall.setImageViewBitmap(R.id.iv_notification, bitmep_smal);
        contentViewBig.setImageViewBitmap(R.id.img, bitmep_large);

        contentViewBig.setOnClickPendingIntent(R.id.txt_share, sharePendingIntent);
        contentViewBig.setOnClickPendingIntent(R.id.txt_delete, deletePendingIntent);
        contentViewSmall.setOnClickPendingIntent(R.id.txt_share, sharePendingIntent);
        contentViewSmall.setOnClickPendingIntent(R.id.txt_delete, deletePendingIntent);

        // Channels exist only from Android O. Creating a channel with an id that already exists is
        // allowed, so this runs on every notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(channelId, "Screenshot", importance);
            notificationChannel.enableVibration(true);
            notificationChannel.enableLights(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationmanager.createNotificationChannel(notificationChannel);
            builder.setChannelId(channelId);
        }
        // This is the last auto-cancel call, so the built notification does not dismiss itself
        // when tapped.
        builder.setAutoCancel(false);
        notificationmanager.notify(notificationId, builder.build());
    }

    @Override
    public void onActivityResult(int pRequestCode, int pResultCode, Intent pData) {
        // Only request code 100, the one used by startScreenCapture, is handled; results for other
        // codes are ignored.
        switch (pRequestCode) {
            case 100://REQUEST_SCREENSHOT
                // The user declined capture, so the activity reports back and closes.
                if (pResultCode == RESULT_CANCELED) {
                    sendMessage(1 , "");
                    finish();
                }
                else if ((ScreenShotActivity.projection = this.projectionManager.getMediaProjection(pResultCode, pData)) != null) {
                    this.densityDpi = this.getResources().getDisplayMetrics().densityDpi;
                    this.display = this.getWindowManager().getDefaultDisplay();

                    (new Handler()).postDelayed(new Runnable() {
                        public void run() {
                            ScreenShotActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The callback is registered with a null handler, and onStop
                                    // posts its cleanup onto this activity's handler. It comes
                                    // first: without one, createVirtualDisplay throws.
                                    projection.registerCallback(new ProjectionCallback(), null);
                                    ScreenShotActivity.setupVirtualDisplay(ScreenShotActivity.this);
                                    orientationEventListener = new OrientationListener(ScreenShotActivity.this);

                                    if (orientationEventListener.canDetectOrientation()) {
                                        orientationEventListener.enable();
                                    }
                                    // Then finish() closes the activity. In this class the display
                                    // and reader stay active, and are released only by
                                    // ProjectionCallback.onStop, so frames can keep arriving after
                                    // the activity is gone.
                                    handler.post(new ProjectionStopper(ScreenShotActivity.this));
                                    // Message code 1 tells the holder of messageHandler that this
                                    // activity is done, and it is sent on every exit path.
                                    sendMessage(1 , "");
                                    finish();
                                }
                            });
                        }
                    }, 300);

                } else {
                    this.handler.post(new ProjectionStopper(this));
                    sendMessage(1 , "");
                    finish();
                }
                break;
        }
    }

    private static final int REQUEST_WRITE_STORAGE = 101;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            case REQUEST_WRITE_STORAGE:
            {
                // A cancelled request can return an empty array, which fails this check and ends
                // the activity just like a denial.
                if ((grantResults.length == 1)
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
                {
                    startScreenCapture();
                } else {
                    sendMessage(1 , "");
                    finish();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle pBundle) {
        super.onCreate(pBundle);
        setContentView(R.layout.activity_screen_shot);
        storageHelper = new ShotPrefs(this);
        countdownConfig = new CountdownConfig(this);
        textView = findViewById(R.id.textView);

        if (replyMessenger == null && messageHandler!=null) {
            replyMessenger = new Messenger(messageHandler);
        }
        this.projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // Reset for each new instance, so every launch can save again and post a notification.
        captureCount = 0;
        handler = new Handler();
        StringBuilder strBuilder = new StringBuilder();
        AppData.screenshotDir = this.storageHelper.getLocation();
        File outputDir = new File(AppData.screenshotDir);
        if (!outputDir.exists()) {
            // The toast shows the result of mkdirs as the text "true" or "false".
            Toast.makeText(this,String.valueOf(outputDir.mkdirs()),Toast.LENGTH_SHORT).show();
        }
        strBuilder.append(AppData.screenshotDir);
        strBuilder.append(File.separator);
        // The name is the "Screenshot_" prefix, a second-precision timestamp, and then a random 0
        // to 999 appended with no separator or padding. Two captures in the same second get
        // different names unless the random values match.
        strBuilder.append("Screenshot_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + Integer.toString(new Random().nextInt(1000)) + ".png");
        filePath = strBuilder.toString();

        CountdownView countdownView = new CountdownView(textView, countdownConfig.getValue());
        countdownView.listener = this;

        // Before Android M, permissions are granted at install time, so capture starts at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            startScreenCapture();
        }
        else{
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_WRITE_STORAGE);
            } else {
                startScreenCapture();
            }
        }
    }

    @Override
    public void onFinish(CountdownView countdownView) {
    }

    /**
     * Message.obtain takes a message from the global pool. When replyMessenger is null the message
     * is dropped silently, and a RemoteException is only logged.
     */
    public void sendMessage(int what, String obj) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = obj;
        try {
            if (this.replyMessenger != null) {
                this.replyMessenger.send(msg);
                return;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * If projectionManager is null, nothing is requested and the activity stays open without
     * sending a message.
     */
    public final void startScreenCapture() {
        if (this.projectionManager != null) {
            startActivityForResult(this.projectionManager.createScreenCaptureIntent(), 100);
        }
    }

    //ProjectionCallback
    public class ProjectionCallback extends android.media.projection.MediaProjection.Callback {
        @Override

        public void onStop() {
            ScreenShotActivity.this.handler.post(new Runnable() {
                @Override
                public void run() {
                    if (virtualDisplay != null) {
                        virtualDisplay.release();
                    }
                    if (imageReader != null) {
                        imageReader.setOnImageAvailableListener(null, null);
                        imageReader.close();
                    }
                    if (orientationEventListener != null) {
                        orientationEventListener.disable();
                    }
                    // The callback unregisters itself from the static projection. If a newer
                    // instance has replaced that projection, the call goes to the newer one.
                    ScreenShotActivity.projection.unregisterCallback(ProjectionCallback.this);
                }
            });
        }
    }
}
