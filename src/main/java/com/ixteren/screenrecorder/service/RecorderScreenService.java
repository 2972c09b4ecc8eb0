/*
 * Shows a floating, draggable control panel over other apps and keeps it on screen. onCreate
 * inflates the panel, adds it to the WindowManager at the position saved under the "x" and "y"
 * preferences, and wires each button to a listener that gets this service. It also publishes
 * messageHandler into static fields of ScreenShotActivity, RecorderService and
 * RecordScreenActivity, and publishes audioListener into ListenerHolder. Those classes use them to
 * show, hide or stop the panel and to refresh its audio icon. onDestroy clears those static
 * fields, removes the view and cancels notifications. Rotation re-measures the screen and pulls
 * the panel back inside it or snaps it to an edge, saving the new position.
 */
package com.ixteren.screenrecorder.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ixteren.screenrecorder.R;
import com.ixteren.screenrecorder.screenrecorder.RecordScreenActivity;
import com.ixteren.screenrecorder.screenrecorder.RecorderService;
import com.ixteren.screenrecorder.screenshot.ScreenShotActivity;

import app.overlay.DragTouchListener;
import app.overlay.RecordButtonListener;
import app.overlay.NotificationStartListener;
import app.overlay.SettingsOpenListener;
import app.overlay.RecordingsOpenListener;
import app.overlay.VolumeToggleListener;
import app.overlay.StopServiceListener;

import audio.AudioSetting;

import callback.ChangeListener;

import preferences.PrefsHelper;

import callback.ListenerHolder;

public class RecorderScreenService extends Service {
    public WindowManager windowManager;
    public View overlayView;
    /**
     * Filled in onCreate and again on each configuration change; snapToRight and the rotation
     * checks read it.
     */
    public Point screenSize = new Point();
    public PrefsHelper prefs;

    public AudioSetting audioState;
    public ImageView audioIcon;

    /**
     * Stops the service when an intent with action packageName + ".stopNotification"
     * (case-insensitive) arrives.
     */
    public BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equalsIgnoreCase(getPackageName() + ".stopNotification")) {
                stopSelf();
            }
        }
    };

    /**
     * Codes posted by the classes that receive this handler in onCreate: 1 leaves the foreground
     * (removing its notification) and shows the panel, 2 stops the service, and 5 hides the panel.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    stopForeground(true);
                    overlayView.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    // Stopping leads to onDestroy, which unpublishes this handler and removes the
                    // panel.
                    stopSelf();
                    break;
                case 5:
                    if (overlayView != null) {
                        overlayView.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };



    /**
     * Called after the audio setting changes; it does nothing until onCreate has set both
     * audioState and audioIcon.
     */
    public ChangeListener audioListener = new ChangeListener() {
        @Override
        public void onChange() {
            if(audioState != null && audioIcon != null){
                if(audioState.isEnabled()){
                    audioIcon.setImageResource(R.drawable.volume);
                } else {
                    audioIcon.setImageResource(R.drawable.volume_off);
                }
            }
        }
    };

    /**
     * Pins the panel to x = 0 and saves both coordinates as strings, the format onCreate parses
     * back.
     */
    public final void snapToLeft(){
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) overlayView.getLayoutParams();
        params.x = 0;
        windowManager.updateViewLayout(overlayView,params);
        PrefsHelper.sharedPreferences.edit().putString("x", Integer.toString(params.x)).apply();
        PrefsHelper.sharedPreferences.edit().putString("y", Integer.toString(params.y)).apply();
    }

    public final void snapToRight(){
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) overlayView.getLayoutParams();
        // Puts the panel's right edge on the screen's edge; for example, a width of 1080 and a
        // view 200 wide give x = 880.
        params.x = screenSize.x - overlayView.getWidth();
        windowManager.updateViewLayout(overlayView,params);
        PrefsHelper.sharedPreferences.edit().putString("x", Integer.toString(params.x)).apply();
        PrefsHelper.sharedPreferences.edit().putString("y", Integer.toString(params.y)).apply();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(windowManager != null) {
            // Re-reads the size into the same Point, so width and height now reflect the new
            // orientation.
            windowManager.getDefaultDisplay().getSize(screenSize);
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) overlayView.getLayoutParams();
            if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
                // Keeps the bottom margin free; for example, a screen height of 1080, a view
                // height of 300 and a margin of 75 mean y = 800 fails (1175 > 1080) and becomes
                // 705.
                if(params.y + overlayView.getHeight() + getEdgeMarginPx() > screenSize.y){
                    params.y = screenSize.y - overlayView.getHeight() - getEdgeMarginPx();
                    windowManager.updateViewLayout(overlayView, params);
                }
                // A panel already at 0 is left alone; otherwise it snaps to the nearer side, so
                // with width 2340, x = 1000 goes left and x = 1500 goes right.
                if(params.x == 0 || params.x >= screenSize.x) return;
                else if(params.x <= screenSize.x/2)snapToLeft();
                else snapToRight();
            } else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
                // In portrait, any x that still lies within the new width is left as it is.
                if(params.x <= screenSize.x) return;
                else if(params.x <= screenSize.x/2) snapToLeft();
                else snapToRight();
            }
        }
    }

    // 25dp in pixels, kept free at the bottom edge
    public final int getEdgeMarginPx(){
        // Rounds up; for example, a density of 2.75 gives 68.75, which becomes 69 px.
        return (int)Math.ceil(25 * this.getApplicationContext()
                .getResources().getDisplayMetrics().density);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        prefs = PrefsHelper.getInstance(this);
        // These static handlers let other screens post the codes above; they stay set until
        // onDestroy nulls them.
        ScreenShotActivity.messageHandler = messageHandler;
        RecorderService.messengerHandler = messageHandler;
        RecordScreenActivity.recorderHandler = messageHandler;

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Inflated with no parent; its layout params come only from the WindowManager params
        // below.
        overlayView = LayoutInflater.from(this).inflate(R.layout.pan_dialog_1, null);
        int LAYOUT_FLAG;
        int apiLevel = Build.VERSION.SDK_INT;
        windowManager.getDefaultDisplay().getSize(screenSize);


        // From API 26 on, only TYPE_APPLICATION_OVERLAY may draw over other apps; older releases
        // use TYPE_PHONE.
        if (apiLevel >= Build.VERSION_CODES.O) {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_PHONE;
        }

        // Not focusable, so key input keeps going to the app underneath; sized to its content.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                LAYOUT_FLAG,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        // TOP|LEFT makes x and y offsets from the top-left corner, matching the snap and clamp
        // arithmetic.
        params.gravity = Gravity.TOP | Gravity.LEFT;
        // Defaults place the panel at (0, 100) until a snap saves a position.
        params.x = Integer.parseInt(PrefsHelper.sharedPreferences.getString("x", "0"));
        params.y = Integer.parseInt(PrefsHelper.sharedPreferences.getString("y", "100"));

        // If adding the view fails (for example, when drawing over other apps is not permitted),
        // the service stops before any button listeners are attached.
        try {
            windowManager.addView(overlayView, params);
            // The drag listener gets the same params object, so it moves the view the window
            // manager holds.
            overlayView.setOnTouchListener(new DragTouchListener(this, params));

        } catch (Exception e) {
            e.printStackTrace();
            stopSelf();
            return;
        }

        audioState = new AudioSetting(this);
        ImageView startButton = overlayView.findViewById(R.id.btnRecScreen);
        startButton.setOnClickListener(new RecordButtonListener(this));
        ImageView screenButton = overlayView.findViewById(R.id.btnScreenShot);
        screenButton.setOnClickListener(new NotificationStartListener(this));
        ImageView settingButton = overlayView.findViewById(R.id.btnSetting);
        settingButton.setOnClickListener(new SettingsOpenListener(this));
        ImageView home = overlayView.findViewById(R.id.home);
        home.setOnClickListener(new RecordingsOpenListener(this));
        audioIcon = overlayView.findViewById(R.id.btnAudio);
        // The icon starts from the stored audio state; later changes arrive through audioListener.
        if(audioState.isEnabled()){
            audioIcon.setImageResource(R.drawable.volume);
        } else {
            audioIcon.setImageResource(R.drawable.volume_off);
        }
        audioIcon.setOnClickListener(new VolumeToggleListener(this));
        ImageView stopButton = overlayView.findViewById(R.id.btnClose);
        stopButton.setOnClickListener(new StopServiceListener(this));

        // Registered after audioIcon exists, so the first onChange can update the icon.
        ListenerHolder.overlayListener = audioListener;


    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // All setup happens in onCreate; start commands get Service's default handling.
        return super.onStartCommand(intent, flags, startId);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling these fields keeps other screens from posting to a destroyed service.
        ScreenShotActivity.messageHandler = null;
        RecorderService.messengerHandler = null;
        RecordScreenActivity.recorderHandler = null;
        ListenerHolder.overlayListener = null;

        if (overlayView != null) {
            try {
                // Throws IllegalArgumentException when the view was never attached, as after a
                // failed addView in onCreate.
                windowManager.removeView(overlayView);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        NotificationManager manager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (manager != null) {
            // Cancels every notification this app posted, not only this service's.
            manager.cancelAll();
        }
    }
}
