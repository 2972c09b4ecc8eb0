/*
 * Obtains screen-capture consent and then starts RecorderService, either at once or after an
 * on-screen countdown. onCreate asks for storage and audio permission where needed, then requests
 * a capture intent (request 1003) unless the service is already running. onActivityResult stores
 * the consent result and either starts the service directly or runs a CountdownView whose onFinish
 * starts it. Status messages reach the service's static handler through a Messenger built in
 * onCreate, and the activity finishes itself once recording is started or consent is refused.
 */
package com.ixteren.screenrecorder.screenrecorder;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ixteren.screenrecorder.R;

import java.util.Iterator;

import prefs.CountdownConfig;
import app.ui.CountdownView;

public class RecordScreenActivity extends Activity implements CountdownView.OnFinishListener {
    /**
     * Static and read once in onCreate to build serviceMessenger; while it is null, sendMessage
     * sends nothing.
     */
    public static Handler recorderHandler;
    public CountdownView countdown;
    public CountdownConfig countdownConfig;
    public TextView countdownText;
    /**
     * The consent data and result code are kept in fields because, with a countdown, the service
     * is started later from onFinish.
     */
    public Intent resultData;
    public int resultCode;
    public MediaProjectionManager projectionManager;
    public Messenger serviceMessenger = null;

    @Override
    public void onFinish(CountdownView countdownView) {
        // Builds the same start-recording intent as the zero-countdown path in onActivityResult,
        // carrying the stored consent data and result code as extras.
        Intent intent = new Intent(this, RecorderService.class);
        intent.setAction("com.ixteren.screenrecorder.services.action.startrecording");
        intent.putExtra("recorder_intent_data", this.resultData);
        intent.putExtra("recorder_intent_result", this.resultCode);
        // From API 26 a service started while the app may be in the background has to be started
        // as a foreground service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When consent is declined, message 1 goes to the service handler and no recording
        // starts.
        if (resultCode == RESULT_CANCELED && requestCode == 1003) {
            sendMessage(1, "");
            finish();
            return;
        }
        this.resultData = data;
        this.resultCode = resultCode;
        // The CountdownView is built even when the countdown is 0, where it is then left unused.
        this.countdown = new CountdownView(this.countdownText, this.countdownConfig.getValue());
        this.countdown.listener = this;
        // A countdown of 0 skips the animation and starts the service immediately, in the same way
        // onFinish does.
        if (this.countdownConfig.getValue() == 0) {
            Intent intent2 = new Intent(this, RecorderService.class);
            intent2.setAction("com.ixteren.screenrecorder.services.action.startrecording");
            intent2.putExtra("recorder_intent_data", this.resultData);
            intent2.putExtra("recorder_intent_result", this.resultCode);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent2);
            } else {
                startService(intent2);
            }
            finish();
            return;
        }
        // Shrinks to nothing around the view's centre while fading out.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        CountdownView countdownView = this.countdown;
        countdownView.fadeAnimation = animationSet;
        // Neither child animation has a duration, so the set reports 0 and the fade is given one
        // second, matching the spacing of the ticks.
        if (animationSet.getDuration() == 0L) {
            countdownView.fadeAnimation.setDuration(1000L);
        }
        this.countdown.totalSeconds = this.countdownConfig.getValue();
        // Pending ticks are cancelled before rescheduling, so a repeated call does not leave old
        // ticks running alongside the new ones.
        countdownView.handler.removeCallbacks(countdownView.tickTask);
        countdownView.textView.setText("" + countdownView.totalSeconds);
        countdownView.textView.setVisibility(View.VISIBLE);
        countdownView.remaining = countdownView.totalSeconds;
        // One tick runs now and one more each second after it; with totalSeconds 3, tickTask runs
        // at 0, 1000, 2000 and 3000 ms, four times in all.
        countdownView.handler.post(countdownView.tickTask);
        // one tick per second of the countdown
        for (int second = 1; second <= countdownView.totalSeconds; second++) {
            countdownView.handler.postDelayed(countdownView.tickTask, second * 1000);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_screen_recorder);
        this.countdownText = findViewById(R.id.textView);
        // The messenger is built only if the static handler already exists.
        if (this.serviceMessenger == null && recorderHandler != null) {
            this.serviceMessenger = new Messenger(recorderHandler);
        }
        sendMessage(5, "");
        this.countdownConfig = new CountdownConfig(this);
        this.projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        Bundle extras = getIntent().getExtras();
        // Stays -1 when there are no extras at all; if the extras lack the key, getInt returns 0
        // instead.
        int screen = -1;
        if (extras != null) {
            screen = extras.getInt("screen");
        }
        // Below API 23 there are no runtime permissions, so only later versions ask. On every
        // version, a running recorder is only restarted when screen is 100.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
            ActivityCompat.requestPermissions(this, permissions, 101);
        } else if (!isServiceRunning(RecorderService.class)) {
            startActivityForResult(this.projectionManager.createScreenCaptureIntent(), 1003);
        } else if (screen == 100) {
            stopService(new Intent(this, RecorderService.class));
            startActivityForResult(this.projectionManager.createScreenCaptureIntent(), 1003);
        } else {
            Toast.makeText(this, getResources().getString(R.string.screen_recording_recording_toast), Toast.LENGTH_SHORT).show();
        }
    }

    public final boolean isServiceRunning(Class<?> cls) {
        // Compares fully qualified class names; from API 26 this list holds only the caller's own
        // services, which still covers RecorderService.
        Iterator<ActivityManager.RunningServiceInfo> it = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE).iterator();
        while (it.hasNext()) {
            if (cls.getName().equals(it.next().service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public void sendMessage(int what, String obj) {
        // Every call in this class passes an empty string as obj.
        Message message = Message.obtain();
        message.what = what;
        message.obj = obj;
        try {
            Messenger messenger = this.serviceMessenger;
            if (messenger != null) {
                messenger.send(message);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 101) {
            // Only the first result, the storage permission, is checked, so the outcome of the
            // audio request does not affect what happens next.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (!isServiceRunning(RecorderService.class)) {
                    startActivityForResult(this.projectionManager.createScreenCaptureIntent(), 1003);
                    return;
                } else {
                    Toast.makeText(this, getResources().getString(R.string.screen_recording_recording_toast), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            // A refused or empty result sends message 1 and closes, just as a declined consent
            // does.
            sendMessage(1, "");
            finish();
        }
    }
}
