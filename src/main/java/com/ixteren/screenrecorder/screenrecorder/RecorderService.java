/*
 * Records the device screen into a video file by mirroring the default display into a virtual
 * display whose surface is fed by a MediaRecorder obtained through MediaProjection. Control enters
 * through onStartCommand as one of four action strings (start, pause, resume, stop), and the
 * ongoing notification's buttons send those same actions back to this service through
 * PendingIntents. Video settings are stored as string indices in the default SharedPreferences and
 * turned into recorder values by the get* helpers and applyResolution. The static recording,
 * paused, outputPath and audioEnabled fields outlive an instance and can be read by other classes.
 * The stop action, the projection stop callback and onDestroy all finish the same way: stop,
 * reset, release and null the recorder, clear recording, then call releaseRecorder.
 */
package com.ixteren.screenrecorder.screenrecorder;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Messenger;
import android.provider.MediaStore;
import android.provider.Settings;
import android.service.quicksettings.Tile;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;
import androidx.preference.PreferenceManager;

import com.ixteren.screenrecorder.R;
import com.ixteren.screenrecorder.activity.MainActivity;
import com.ixteren.screenrecorder.service.DeleteService;
import com.ixteren.screenrecorder.service.QuickTileServices;
import com.ixteren.screenrecorder.service.ShareImageReceiveVideo;

import common.RecordingState;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import listener.TileStateListener;

import audio.AudioSetting;
import prefs.RecordPrefs;

import videos.VideoList;

public class RecorderService extends Service {
    /**
     * Keyed by the Surface rotation constants (0 to 3); each value is a rotation in degrees.
     */
    public static final SparseIntArray orientations = new SparseIntArray();
    /**
     * Becomes true after a pause and false after a resume or in releaseRecorder; it does not by
     * itself gate any action in this class.
     */
    public static boolean paused = false;
    /**
     * Supplied from outside; on a start it is wrapped into messenger, but only when messenger is
     * still null.
     */
    public static Handler messengerHandler;
    /**
     * Built once per start and read later by releaseRecorder, so the saved notification and the
     * saved callback both point at the file of the latest start.
     */
    public static String outputPath = "";
    public static boolean audioEnabled = false;
    /**
     * The guard against a second start: it is set only after recorder.start() succeeds and is
     * cleared on each stop path, so a failed start leaves it false.
     */
    public static boolean recording = false;

    static {
        orientations.append(Surface.ROTATION_0, 90);
        orientations.append(Surface.ROTATION_90, 0);
        orientations.append(Surface.ROTATION_180, 270);
        orientations.append(Surface.ROTATION_270, 180);
    }

    public AudioSetting audioSetting;
    public String outputFormat;
    public VirtualDisplay virtualDisplay;
    public WindowManager windowManager;
    /**
     * With projectionData, this is read from the start intent extras and handed unchanged to
     * getMediaProjection.
     */
    public int resultCode;
    public Intent projectionData;
    public MediaProjection projection;
    /**
     * Flipped only by connection's callbacks; stop paths call unbindService only while it is true.
     */
    public boolean bound = false;
    public ProjectionStopCallback projectionCallback;
    public MediaRecorder recorder;
    /**
     * Set first from the real display metrics, then overwritten by applyResolution, so the
     * recorder and the virtual display both use the preset size while densityDpi keeps the
     * display's own value.
     */
    public int videoWidth;
    public int videoHeight;
    public int densityDpi;
    public String audioSource;

    /**
     * These five strings, together with outputFormat, come straight from preferences and can be
     * null; each helper falls back to its own default when parsing fails.
     */
    public String resolutionSetting;
    public String encoderSetting;
    public String fpsSetting;
    public String bitrateSetting;
    /**
     * Time when the current recorded stretch began; reset on start (API 24 and up) and on each
     * resume.
     */
    public long segmentStart;
    /**
     * Adds up the length of each recorded stretch when it is paused, which lets updateNotification
     * shift the chronometer base so it shows recorded time only.
     */
    public long pausedDuration = 0L;
    public RecordPrefs directoryProvider;

    public Messenger messenger = null;

    /**
     * Posts the "recording saved" notification with id 111, a different id from the recording
     * notification's 5001, so it stays after stopForeground(true) removes the ongoing one; a later
     * save replaces it.
     */
    public void showRecordingSavedNotification(String path) {
        // Collapses the notification shade and other system dialogs before the new notification
        // appears.
        Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        sendBroadcast(it);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", new File(path));
        } else {
            uri = Uri.fromFile(new File(path));
        }
        Intent intent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);

        File file = new File(path);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.custom_notification_small);
        RemoteViews expandablenotification = new RemoteViews(getPackageName(), R.layout.custom_notification_3);

        // The micro thumbnail fills the collapsed view and the full-screen one fills the expanded
        // view; both are decoded from the finished file, so the recorder must already be released.
        Bitmap thumb = ThumbnailUtils.createVideoThumbnail(path,
                MediaStore.Images.Thumbnails.MICRO_KIND);
        Bitmap expandablenotificationthumb = ThumbnailUtils.createVideoThumbnail(path,
                MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);

        String CHANNEL_ID = "8585";// The id of the channel.
        CharSequence name = "RecordScreenActivity";// The user-visible name of the channel.

        NotificationCompat.Builder notification = new NotificationCompat.Builder(this, CHANNEL_ID);
        notification.setSmallIcon(R.drawable.appicon_2);
        notification.setAutoCancel(true);
        notification.setWhen(System.currentTimeMillis());
        notification.setPriority(Notification.PRIORITY_HIGH);
        notification.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
        notification.setContentIntent(pendingIntent);
        notification.setCustomContentView(remoteViews);
        notification.setCustomBigContentView(expandablenotification);
        // Attach the custom view style to the builder.
        notification.setStyle(new NotificationCompat.DecoratedCustomViewStyle());

        // Share goes to a broadcast receiver and delete goes to a service, and both receive the
        // file through the "path" extra.
        Intent shareIntent = new Intent(RecorderService.this, ShareImageReceiveVideo.class);
        shareIntent.putExtra("path", path);

        // Both PendingIntents use request code 0 with FLAG_CANCEL_CURRENT, so posting a new saved
        // notification cancels the previous one's share and delete actions; only the newest file's
        // buttons still work.
        PendingIntent sharePendingIntent = PendingIntent.getBroadcast(RecorderService.this, 0, shareIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        Intent delIntent = new Intent(RecorderService.this, DeleteService.class);
        delIntent.putExtra("path", path);

        PendingIntent delpendingintent = PendingIntent.getService(RecorderService.this, 0, delIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        remoteViews.setImageViewBitmap(R.id.iv_notification, thumb);
        expandablenotification.setImageViewBitmap(R.id.img, expandablenotificationthumb);
        expandablenotification.setOnClickPendingIntent(R.id.txt_share, sharePendingIntent);
        expandablenotification.setOnClickPendingIntent(R.id.txt_delete, delpendingintent);
        remoteViews.setOnClickPendingIntent(R.id.txt_share, sharePendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.txt_delete, delpendingintent);
        Notification not = notification.build();


        // Channel "8585" is created with high importance, vibration and lights on API 26 and up;
        // creating an existing channel again is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            // Configure the notification channel.
            mChannel.enableVibration(true);
            mChannel.enableLights(true);
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationManager.createNotificationChannel(mChannel);
            notification.setChannelId(CHANNEL_ID);
        }

        // Overrides the earlier setAutoCancel(true), and the rebuild below is what picks up this
        // flag and the channel id, so the posted notification stays after it is tapped.
        notification.setAutoCancel(false);

        not = notification.build();

        notificationManager.notify(111, not);
    }

    /**
     * Chooses the video encoder from the format index and encoderSetting, with each parse failure
     * taking a default. Format 2 (and an unparseable format) maps encoder 2 to H263, 3 to
     * MPEG_4_SP and anything else to H264. Formats other than 2 and 3 map encoder 2 to H263,
     * encoder 3 to HEVC on API 24 and up, and anything else to H264; for example format "1" with
     * encoder "3" gives HEVC on API 24 but H264 on API 23. Format 3 returns VP8.
     */
    public final int getVideoEncoder(String formatIndex) {
        int format = 2;
        try {
            format = Integer.parseInt(formatIndex);
        } catch (NumberFormatException e) {
        }

        if (format == 2) { // 3gp
            int encoder = 2;
            try {
                encoder = Integer.parseInt(encoderSetting);
            } catch (NumberFormatException e) {
            }
            switch (encoder) {
                case 2:
                    return MediaRecorder.VideoEncoder.H263;
                case 3:
                    return MediaRecorder.VideoEncoder.MPEG_4_SP;
            }
            return MediaRecorder.VideoEncoder.H264;
        }
        if (format != 3) { // mp4
            int encoder = 0;
            try {
                encoder = Integer.parseInt(encoderSetting);
            } catch (NumberFormatException e) {
            }
            if (encoder == 2) {
                return MediaRecorder.VideoEncoder.H263;
            }
            if (encoder == 3 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return MediaRecorder.VideoEncoder.HEVC;
            }
            return MediaRecorder.VideoEncoder.H264;
        }
        // webm
        Integer.parseInt(encoderSetting);
        return MediaRecorder.VideoEncoder.VP8;
    }

    /**
     * Builds the ongoing recording notification under id 5001. action decides which toggle is
     * shown: the resume action shows the start button wired to pendingIntent1, the pause action
     * shows the pause button, and any other action hides both. activateRecording turns the
     * chronometer on, and startNotificationTime shifts its base. With updateNotification false the
     * service is promoted with startForeground, which the start path does; pause and resume pass
     * true and only re-post it.
     */
    public final void updateNotification(PendingIntent pendingIntent1, String action, boolean activateRecording, boolean startNotificationTime, boolean updateNotification) {
        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.custom_notification);
        PendingIntent recordpendingIntent;
        // compareTo returning 0 is a plain string equality test here.
        if (action.compareTo("com.ixteren.screenrecorder.services.action.resumerecording") == 0) {
            contentView.setViewVisibility(R.id.startvideo, View.VISIBLE);
            contentView.setViewVisibility(R.id.pausevideo, View.GONE);
            contentView.setOnClickPendingIntent(R.id.startvideo, pendingIntent1);
        } else if (action.compareTo("com.ixteren.screenrecorder.services.action.pauserecording") == 0) {
            contentView.setViewVisibility(R.id.startvideo, View.GONE);
            contentView.setViewVisibility(R.id.pausevideo, View.VISIBLE);
            contentView.setOnClickPendingIntent(R.id.pausevideo, pendingIntent1);
        } else {
            contentView.setViewVisibility(R.id.startvideo, View.GONE);
            contentView.setViewVisibility(R.id.pausevideo, View.GONE);
        }
        contentView.setTextViewText(R.id.videoResolution, videoWidth + "x" + videoHeight);
        Intent recordIntent = new Intent(RecorderService.this, RecorderService.class);
        recordIntent.setAction("com.ixteren.screenrecorder.services.action.stoprecording");
        // The stop, pause and resume service PendingIntents all use request code 0 and no flags,
        // but their actions differ, so each stays a distinct PendingIntent.
        recordpendingIntent = PendingIntent.getService(RecorderService.this, 0, recordIntent, 0);
        contentView.setOnClickPendingIntent(R.id.stopvideo, recordpendingIntent);
        Intent notificationIntent = new Intent(RecorderService.this, RecordScreenActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(RecorderService.this, 0, notificationIntent, 0);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Channel "8383" is given a silent raw sound so that re-posting this notification on each
        // pause and resume makes no noise.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "8383";
            CharSequence name = "ScreenRecorderAcitvity";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(channelId, name, importance);
            mChannel.setSound(Uri.parse("android.resource://"
                    + getPackageName() + "/raw/silence"), null);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(mChannel);
            }
        }
        NotificationCompat.Builder notification = new NotificationCompat.Builder(this, "8383");
        notification.setSmallIcon(R.drawable.appicon_2);
        CharSequence ticker = getString(R.string.screen_recording_notification_title);
        notification.setTicker(ticker);
        notification.setContent(contentView);
        notification.setUsesChronometer(activateRecording);
        // The base moves back by the recorded time so the chronometer continues where it stopped:
        // after recording 10 s, pausing and resuming 15 s later, when = now - 10000 and the
        // display reads 0:10.
        if (startNotificationTime) {
            notification.setWhen(System.currentTimeMillis() - pausedDuration);
        }
        notification.setContentIntent(pendingIntent);

        Notification notification2 = notification.build();
        notification2.flags |= Notification.FLAG_AUTO_CANCEL;
        // Only an update skips startForeground; both branches use id 5001, so an update replaces
        // the foreground notification in place.
        if (updateNotification) {
            if (notificationManager != null) {
                notificationManager.notify(5001, notification2);
            }
        } else {
            startForeground(5001, notification2);
        }
    }

    @Override
    public IBinder onBind(Intent p1) {
        // Returning null means clients cannot bind to this service and control it only through
        // start intents.
        return null;
    }

    /**
     * When a virtual display exists, it releases the display, posts the "saved" notification for
     * outputPath and tells the saved listener. It then ends the projection. Callers stop, reset,
     * release and null the recorder first, so the file is finalized before it is announced.
     */
    public final void releaseRecorder() {
        if (virtualDisplay != null) {
            virtualDisplay.release();
            try {
                showRecordingSavedNotification(outputPath);
                if (RecordingState.savedListener != null) {
                    VideoList.SavedCallback callback = (VideoList.SavedCallback) RecordingState.savedListener;
                    callback.onVideoSaved(outputPath);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            } catch (Throwable e) {
                if (projection != null) {
                    projection.unregisterCallback(projectionCallback);
                    projection.stop();
                    projection = null;
                    recording = false;
                }
                throw e;
            }
            recording = false;
            paused = false;
        }
        if (projection != null) {
            projection.unregisterCallback(projectionCallback);
            projection.stop();
            projection = null;
        }
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // A sticky restart delivers a null intent, and this check makes such a restart do nothing.
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();
            if (action.equals("com.ixteren.screenrecorder.services.action.startrecording")) {
                if (messenger == null && messengerHandler != null) {
                    messenger = new Messenger(messengerHandler);
                }
                // A start while recording is already true only shows a toast; a fresh recorder,
                // projection and output file are set up only when no recording is active.
                if (!recording) {
                    directoryProvider = new RecordPrefs(getBaseContext());
                    // With readAgain false this only fills preference keys that are still unset
                    // with their XML defaults, so the reads below see either the user's choice or
                    // the default.
                    PreferenceManager.setDefaultValues(this, R.xml.pref_main, false);
                    audioSetting = new AudioSetting(getBaseContext());
                    SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                    resolutionSetting = mPrefs.getString("key_video_resolution", null);
                    audioSource = mPrefs.getString("key_audio_source", null);
                    encoderSetting = mPrefs.getString("key_video_encoder", null);
                    fpsSetting = mPrefs.getString("key_video_fps", null);
                    bitrateSetting = mPrefs.getString("key_video_bitrate", null);
                    outputFormat = mPrefs.getString("key_output_format", null);

                    audioEnabled = audioSetting.isEnabled();

                    // The "ixteren" folder on external storage is created only while storage is
                    // mounted; the output file goes to the directory from RecordPrefs, which is a
                    // separate setting.
                    File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + File.separator + "ixteren");
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        if (!mediaStorageDir.isDirectory()) {
                            mediaStorageDir.mkdirs();
                        }
                    }

                    RecordingState.saveDirectory = directoryProvider.getSaveDirectory();
                    // The name is "ScreenRecorder_", then a yyyyMMdd_HHmmss timestamp, then a
                    // random 0–999 appended with no separator, then an extension from
                    // getOutputFormat: MPEG_4 or DEFAULT gives .mp4, WEBM gives .webm, anything
                    // else .3gp. For example "3" gives .webm, "2" gives .3gp, and null parses to 0
                    // and gives .mp4.
                    outputPath =
                            RecordingState.saveDirectory + File.separator + "ScreenRecorder_"
                                    + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date())
                                    + new Random().nextInt(1000)
                                    + ((getOutputFormat(outputFormat) == MediaRecorder.OutputFormat.MPEG_4
                                    || getOutputFormat(outputFormat) == MediaRecorder.OutputFormat.DEFAULT)
                                    ? ".mp4" : ((getOutputFormat(outputFormat) == MediaRecorder.OutputFormat.WEBM)
                                    ? ".webm" : ".3gp"));
                    projectionData = intent.getParcelableExtra("recorder_intent_data");
                    resultCode = intent.getIntExtra("recorder_intent_result", -1);
                    DisplayMetrics metrics = new DisplayMetrics();
                    windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                    Display display = windowManager.getDefaultDisplay();
                    // Real metrics include the system bars, so these are the full panel size; only
                    // densityDpi is kept past applyResolution.
                    display.getRealMetrics(metrics);
                    densityDpi = metrics.densityDpi;
                    videoWidth = metrics.widthPixels;
                    videoHeight = metrics.heightPixels;
                    // MediaRecorder needs this order: sources, then output format, then file, size
                    // and encoders, then prepare; a call out of order throws
                    // IllegalStateException, which the catch below swallows. applyResolution also
                    // throws NumberFormatException for a null or non-numeric resolution, and that
                    // lands in the same catch.
                    try {
                        recorder = new MediaRecorder();
                        if (audioEnabled)
                            recorder.setAudioSource(getAudioSource(audioSource));
                        recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
                        recorder.setOutputFormat(getOutputFormat(outputFormat));
                        recorder.setOutputFile(outputPath);
                        applyResolution(resolutionSetting);
                        recorder.setVideoSize(videoWidth, videoHeight);
                        recorder.setVideoEncoder(getVideoEncoder(outputFormat));
                        if (audioEnabled)
                            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
                        recorder.setVideoEncodingBitRate(getBitRate(bitrateSetting));
                        recorder.setVideoFrameRate(getFrameRate(fpsSetting));
                        int orientation = windowManager.getDefaultDisplay().getRotation();
                        Log.d("Constraints", "initRecorder: " + orientation);
                        int orientationtoSet = orientations.get(orientation + 90);
                        recorder.setOrientationHint(orientationtoSet);
                        recorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                            @Override
                            public void onError(MediaRecorder mr, int what, int extra) {
                            }
                        });
                        recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                            @Override
                            public void onInfo(MediaRecorder mr, int what, int extra) {
                            }
                        });
                        recorder.prepare();
                    } catch (Exception e) {
                        // The recorder stays unprepared, so it has no surface: creating the
                        // virtual display below fails, and the service stops without recording.
                        e.printStackTrace();
                    }
                    PendingIntent pendingIntent = null;

                    // Before API 24 MediaRecorder has no pause, so the stop action is passed and
                    // updateNotification hides both toggle buttons; from 24 on the pause button is
                    // shown and the first recorded stretch is timed.
                    String status_action = "com.ixteren.screenrecorder.services.action.stoprecording";
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        segmentStart = System.currentTimeMillis();
                        Intent recordIntent = new Intent(RecorderService.this, RecorderService.class);
                        recordIntent.setAction("com.ixteren.screenrecorder.services.action.pauserecording");
                        pendingIntent = PendingIntent.getService(RecorderService.this, 0, recordIntent, 0);
                        status_action = "com.ixteren.screenrecorder.services.action.pauserecording";
                    }

                    // The service turns foreground here, before the projection and virtual display
                    // are created.
                    updateNotification(pendingIntent, status_action, true, false, false);
                    // This rebuild runs only when the constructor in the try above failed and left
                    // recorder null; only IOException from prepare is caught here, so other setup
                    // errors leave onStartCommand.
                    if (recorder == null) {
                        recorder = new MediaRecorder();
                        if (audioEnabled)
                            recorder.setAudioSource(getAudioSource(audioSource));
                        recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
                        recorder.setOutputFormat(getOutputFormat(outputFormat));
                        recorder.setOutputFile(outputPath);
                        applyResolution(resolutionSetting);
                        recorder.setVideoSize(videoWidth, videoHeight);
                        recorder.setVideoEncoder(getVideoEncoder(outputFormat));
                        if (audioEnabled)
                            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
                        recorder.setVideoEncodingBitRate(getBitRate(bitrateSetting));
                        recorder.setVideoFrameRate(getFrameRate(fpsSetting));
                        int orientation = windowManager.getDefaultDisplay().getRotation();
                        Log.d("Constraints", "initRecorder: " + orientation);
                        int orientationtoSet = orientations.get(orientation + 90);
                        recorder.setOrientationHint(orientationtoSet);
                        recorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                            @Override
                            public void onError(MediaRecorder mr, int what, int extra) {
                            }
                        });
                        recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                            @Override
                            public void onInfo(MediaRecorder mr, int what, int extra) {
                            }
                        });
                        try {
                            recorder.prepare();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // A new callback is made per start, and releaseRecorder unregisters it with
                    // the same reference.
                    projectionCallback = new ProjectionStopCallback();
                    MediaProjectionManager projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                    projection = projectionManager.getMediaProjection(resultCode, projectionData);
                    if (projection != null) {
                        projection.registerCallback(projectionCallback, null);
                    }
                    VirtualDisplay newDisplay = null;
                    try {
                        // AUTO_MIRROR makes the virtual display copy the default display's
                        // content, scaled into the recorder's surface at the preset size and the
                        // real density.
                        newDisplay = projection.createVirtualDisplay("ScreenRecorderActivity",
                                videoWidth, videoHeight, densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, recorder.getSurface(), null, null);
                    } catch (IllegalStateException | NullPointerException ex) {
                        // No display: the recorder was never prepared, so it has no surface, or
                        // the start carried no consent, so there is no projection.
                        Toast.makeText(RecorderService.this, "You can't record this screen", Toast.LENGTH_LONG).show();
                        // On a fresh start recording is still false, so the else branch runs; if
                        // recorder is null there, release throws and the catch below absorbs it.
                        try {
                            if (recorder != null && recording) {
                                recorder.stop();
                                recorder.reset();
                                recorder.release();
                                recorder = null;
                                recording = false;
                                releaseRecorder();
                            } else {
                                recorder.release();
                                recorder = null;
                                releaseRecorder();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (bound)
                            unbindService(connection);
                        stopService(new Intent(RecorderService.this, RecorderService.class));
                        stopForeground(true);
                        // NOT_STICKY keeps the system from restarting a service whose start was
                        // aborted.
                        return Service.START_NOT_STICKY;
                    }
                    virtualDisplay = newDisplay;
                    // If start() throws, recording stays false, so a later stop action skips the
                    // recorder, and another start is allowed.
                    if (!recording) {
                        try {
                            recorder.start();
                            recording = true;
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                            recording = false;
                        }
                    }
                    // The tile listener is known to be the quick tile service's callback; its
                    // owning service's tile is switched to active so the tile shows a recording in
                    // progress.
                    TileStateListener cb = RecordingState.tileListener;
                    if (cb != null) {
                        QuickTileServices tileService = ((QuickTileServices.TileCallback) cb).owner;
                        Tile tile = tileService.getQsTile();
                        if (tile != null) {
                            tile.setState(Tile.STATE_ACTIVE);
                            tile.updateTile();
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.screenrecording_already_active_toast,
                            Toast.LENGTH_SHORT).show();
                }
            } else if (action.equals("com.ixteren.screenrecorder.services.action.resumerecording")) {
                // Resume works only on API 24 and up; it restarts stretch timing, swaps the
                // notification back to the pause button with a running, shifted chronometer, and
                // clears paused. An IllegalStateException from resume() is swallowed, and then
                // none of those updates happen.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    if (recorder != null) {
                        try {
                            recorder.resume();
                            segmentStart = System.currentTimeMillis();
                            Intent recordIntent = new Intent(RecorderService.this, RecorderService.class);
                            recordIntent.setAction("com.ixteren.screenrecorder.services.action.pauserecording");
                            PendingIntent pendingIntent2 = PendingIntent.getService(RecorderService.this, 0, recordIntent, 0);
                            updateNotification(pendingIntent2, "com.ixteren.screenrecorder.services.action.pauserecording", true, true, true);
                            paused = false;
                        } catch (IllegalStateException exception) {
                            exception.printStackTrace();
                        }
                    }
                }
            } else if (action.equals("com.ixteren.screenrecorder.services.action.pauserecording")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    if (recorder != null) {
                        // The stretch just ended is added to pausedDuration: starting at 0 and
                        // pausing at 10 s adds 10000. The notification then shows the resume
                        // button with the chronometer stopped. Exceptions from pause() are not
                        // caught here.
                        recorder.pause();
                        pausedDuration += System.currentTimeMillis() - segmentStart;
                        Intent recordIntent = new Intent(RecorderService.this, RecorderService.class);
                        recordIntent.setAction("com.ixteren.screenrecorder.services.action.resumerecording");
                        PendingIntent pendingIntent1 = PendingIntent.getService(RecorderService.this, 0, recordIntent, 0);
                        updateNotification(pendingIntent1, "com.ixteren.screenrecorder.services.action.resumerecording", false, false, true);
                        paused = true;
                    }
                }
            } else if (action.equals("com.ixteren.screenrecorder.services.action.stoprecording")) {
                try {
                    // Stopping finalizes the file, and nulling recorder and clearing recording
                    // before releaseRecorder is what makes the later onDestroy and projection
                    // callback skip a second save; with no active recording only the service
                    // teardown below runs.
                    if (recorder != null && recording) {
                        recorder.stop();
                        recorder.reset();
                        recorder.release();
                        recorder = null;
                        recording = false;
                        releaseRecorder();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (bound)
                    unbindService(connection);
                stopService(new Intent(RecorderService.this, RecorderService.class));
                // Removing the foreground notification 5001 leaves the saved notification 111
                // posted by releaseRecorder in place.
                stopForeground(true);
            }
        }
        // STICKY makes the system restart the service after it is killed; the restart carries a
        // null intent, which the check at the top ignores.
        return Service.START_STICKY;
    }

    /**
     * Index 0 (and null or non-numeric input, which parses to 0) gives DEFAULT, 1 gives CAMCORDER,
     * and any other number gives MIC.
     */
    public final int getAudioSource(String ind) {
        int temp = 0;
        try {
            temp = Integer.parseInt(ind);
        } catch (NumberFormatException e) {
        }

        switch (temp) {
            case 0: // default
                return MediaRecorder.AudioSource.DEFAULT;
            case 1:
                return MediaRecorder.AudioSource.CAMCORDER;
        }
        return MediaRecorder.AudioSource.MIC;
    }

    /**
     * Maps the bitrate index to bits per second; for example "1" gives 12000000 and "8" gives
     * 1000000. Index 0, null, non-numeric and out-of-range values all give 3000000.
     */
    public final int getBitRate(String tmp) {
        int i = 0;
        try {
            i = Integer.parseInt(tmp);
        } catch (NumberFormatException e) {
        }
        switch (i) {
            case 0:
                return 3000000;
            case 1:
                return 12000000;
            case 2:
                return 8000000;
            case 3:
                return 7500000;
            case 4:
                return 5000000;
            case 5:
                return 4000000;
            case 6:
                return 2500000;
            case 7:
                return 1500000;
            case 8:
                return 1000000;
            default:
                return 3000000;
        }
    }

    /**
     * Index 0 to 5 maps to 60, 50, 48, 30, 25 and 24 fps. Null or non-numeric input parses to 0
     * and gives 60, while an unknown number such as "9" gives 30.
     */
    public final int getFrameRate(String tmp) {
        int i = 0;
        try {
            i = Integer.parseInt(tmp);
        } catch (NumberFormatException e) {
        }
        switch (i) {
            case 0:
                return 60;
            case 1:
                return 50;
            case 2:
                return 48;
            case 3:
                return 30;
            case 4:
                return 25;
            case 5:
                return 24;
        }
        return 30;
    }

    /**
     * Indices 0 and 1 give MPEG_4, 3 gives WEBM, and 2 or any other number gives THREE_GPP; null
     * or non-numeric input parses to 0 and gives MPEG_4.
     */
    public final int getOutputFormat(String fmt) {
        int i = 0;
        try {
            i = Integer.parseInt(fmt);

        } catch (NumberFormatException e) {
        }
        switch (i) {
            case 0:
                return MediaRecorder.OutputFormat.MPEG_4;
            case 1:
                return MediaRecorder.OutputFormat.MPEG_4;
            case 3:
                return MediaRecorder.OutputFormat.WEBM;
        }
        return MediaRecorder.OutputFormat.THREE_GPP;
    }

    /**
     * Overwrites videoWidth and videoHeight with a portrait preset: 0 gives 240x426, 1 gives
     * 360x640, 2 gives 480x854, 3 gives 720x1280, and any other number, such as "4", gives
     * 1080x1920. Integer.parseInt is not guarded, so null or non-numeric input throws
     * NumberFormatException to the caller.
     */
    public final void applyResolution(String resolution) {
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        display.getRealMetrics(metrics);
        int resVal = Integer.parseInt(resolution);
        switch (resVal) {
            case 1:
                videoWidth = 360;
                videoHeight = 640;
                break;
            case 2:
                videoWidth = 480;
                videoHeight = 854;
                break;
            case 3:
                videoWidth = 720;
                videoHeight = 1280;
                break;
            case 0:
                videoWidth = 240;
                videoHeight = 426;
                break;
            default:
                videoWidth = 1080;
                videoHeight = 1920;
                break;
        }
    }

    @Override
    public void onDestroy() {
        // A service stopped while recording, as the overlay's restart stops it, saves its
        // recording the way the projection's stop callback does. After a stop action there is
        // nothing left to save.
        if (projectionCallback != null)
            projectionCallback.onStop();
        super.onDestroy();
    }

    /**
     * Only tracks whether a binding is live, so stop paths know whether unbindService may be
     * called.
     */
    public ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder binder) {
            bound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            bound = false;
        }
    };

    /**
     * Runs when the projection ends, and it is also called directly from onDestroy. It saves
     * through the same stop sequence as the stop action, but only while a recorder exists and
     * recording is true, so a second call after any stop does nothing. A RuntimeException from
     * stop(), for example when too little was recorded, is printed, and then recorder stays set
     * and releaseRecorder is not reached.
     */
    public class ProjectionStopCallback extends MediaProjection.Callback {
        @Override
        public void onStop() {
            super.onStop();
            if (recorder != null && recording) {
                try {
                    recorder.stop();
                    recorder.reset();
                    recorder.release();
                    recorder = null;
                    recording = false;
                    releaseRecorder();

                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
