/*
 * Tests the recording path under Robolectric. The record screen asks for storage permission and
 * screen-capture consent, may run a countdown, and then starts RecorderService with the consent
 * result. The service configures a MediaRecorder from stored preferences and handles pause, resume
 * and stop, while the quick settings tile either opens the record screen or stops a running
 * recording. The recording state lives in static fields on RecorderService and RecordingState, so
 * notRecording resets it before every test. The helpers answer the consent request, build and
 * start the service with a given intent, and make the activity manager report the recorder as
 * running.
 */
package com.ixteren.screenrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.service.quicksettings.Tile;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.ixteren.screenrecorder.screenrecorder.RecordScreenActivity;
import com.ixteren.screenrecorder.screenrecorder.RecorderService;
import com.ixteren.screenrecorder.service.QuickTileServices;
import com.ixteren.screenrecorder.service.RecorderScreenService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.ui.CountdownView;
import common.RecordingState;
import device.ScreenCaptureStub;
import prefs.CountdownConfig;
import prefs.RecordPrefs;

/** Jobs 14 to 16: consent and countdown, the recorder service and the quick settings tile. */
@RunWith(RobolectricTestRunner.class)
public class RecordingTest {
    /**
     * The action a start intent carries. startedRecorder checks for it and startIntent sends it.
     */
    static final String START = "com.ixteren.screenrecorder.services.action.startrecording";
    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void notRecording() throws ReflectiveOperationException {
        // Resets the file provider roots through the shared helper, which is why this method
        // declares a reflective exception.
        ListsTest.freshFileProviderRoots();
        // These flags and the tile listener are static, so they are cleared here to keep one
        // test's recording from leaking into the next.
        RecorderService.recording = false;
        RecorderService.paused = false;
        RecordingState.tileListener = null;
        // Storage is granted by default; the tests that need a denial revoke one permission.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Opens the recorder screen from the overlay and answers its consent request. */
    RecordScreenActivity consent(int resultCode, Intent data) {
        // Screen extra 100 is the value the overlay's record button and the tile send.
        RecordScreenActivity activity = Robolectric.buildActivity(RecordScreenActivity.class,
                new Intent().putExtra("screen", 100)).setup().get();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The screen is expected to ask for consent with request code 1003. The given result code
        // and data are then delivered back as the answer.
        assertEquals(1003, request.requestCode);
        shadowOf(activity).receiveResult(request.intent, resultCode, data);
        return activity;
    }

    Intent startedRecorder() {
        // Consumes the next started service, so each call uses up one start, and checks that it is
        // RecorderService with the start action.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(RecorderService.class.getName(), started.getComponent().getClassName());
        assertEquals(START, started.getAction());
        return started;
    }

    ServiceController<RecorderService> record(Intent start) {
        // Creates the service and delivers one start command with flags 0 and start id 1. The
        // controller is returned so a test can destroy the service later.
        return Robolectric.buildService(RecorderService.class, start).create().startCommand(0, 1);
    }

    void recorderRunning() {
        // Lists RecorderService as a running service. The tests show the record screen and the
        // tile acting on this to decide that a recording is in progress.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, RecorderService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
    }

    Intent startIntent() {
        // A valid start: consent data from the capture stub plus RESULT_OK, under the extra keys
        // the service reads.
        return new Intent(START).putExtra("recorder_intent_data", new ScreenCaptureStub().consent())
                .putExtra("recorder_intent_result", Activity.RESULT_OK);
    }

    @Test
    public void declinedConsentTellsTheOverlayAndFinishes() {
        // The overlay service is created first so the record screen has an overlay to tell. After
        // a declined consent the panel is expected to be visible and no recorder to be started.
        RecorderScreenService overlay = Robolectric.buildService(RecorderScreenService.class).create().get();
        RecordScreenActivity activity = consent(Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        assertEquals(View.VISIBLE, overlay.overlayView.getVisibility());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void consentWithoutCountdownStartsTheRecorderAtOnce() {
        // A countdown of 0 seconds skips the countdown, so the recorder is expected to start while
        // the consent answer is handled.
        new CountdownConfig(app).editor.putInt("Valueadd", 0).commit();
        Intent data = new ScreenCaptureStub().consent();
        RecordScreenActivity activity = consent(Activity.RESULT_OK, data);
        Intent started = startedRecorder();
        assertEquals(Activity.RESULT_OK, started.getIntExtra("recorder_intent_result", 0));
        assertNotNull(started.getParcelableExtra("recorder_intent_data"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void countdownTicksDownThenStartsTheRecorder() {
        RecorderScreenService overlay = Robolectric.buildService(RecorderScreenService.class).create().get();
        // With the default countdown, the first tick is expected to show 3 and hold the recorder
        // back.
        RecordScreenActivity activity = consent(Activity.RESULT_OK, new ScreenCaptureStub().consent());
        assertEquals("3", activity.countdownText.getText().toString());
        assertEquals(View.VISIBLE, activity.countdownText.getVisibility());
        assertNull(shadowOf(app).getNextStartedService());
        // Advancing three seconds runs out the ticks; the text is then expected to be hidden and
        // the recorder started.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // The overlay hid itself when the recorder screen opened (message 5).
        assertEquals(View.GONE, overlay.overlayView.getVisibility());
        assertEquals(View.GONE, activity.countdownText.getVisibility());
        startedRecorder();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aNewCountdownShowsItsSecondsOnTheFirstTick() {
        TextView text = new TextView(app);
        // One tick of a fresh 3-second countdown is expected to show 3, so the first number the
        // user sees is the full count.
        new CountdownView(text, 3).tickTask.run();
        assertEquals("3", text.getText().toString());
        assertEquals(View.VISIBLE, text.getVisibility());
    }

    @Test
    public void deniedStoragePermissionTellsTheOverlayAndFinishes() {
        // With write permission denied, the screen asks for permissions with code 101.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RecordScreenActivity activity = Robolectric.buildActivity(RecordScreenActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(101, request.requestCode);
        // -1 and 0 are the platform's denied and granted results, so the first permission is
        // refused and the screen is expected to finish.
        activity.onRequestPermissionsResult(101, request.requestedPermissions, new int[]{-1, 0});
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recorderScreenWhileRecordingOnlyToasts() {
        recorderRunning();
        // With the recorder listed as running and no screen extra, opening the record screen is
        // expected only to toast and to ask for no consent.
        RecordScreenActivity activity = Robolectric.buildActivity(RecordScreenActivity.class).setup().get();
        assertEquals(app.getString(R.string.screen_recording_recording_toast), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void recorderScreenFromTheOverlayRestartsARunningRecorder() {
        List<String> saved = new ArrayList<>();
        // Collects every path reported as saved.
        RecordingState.savedListener = saved::add;
        // Starts a real recording and keeps its output path, which is static on the service, so it
        // can be compared with what is saved.
        ServiceController<RecorderService> running = record(startIntent());
        String path = RecorderService.outputPath;
        recorderRunning();
        // consent() opens it as the overlay does (screen 100) and expects a new consent request.
        consent(Activity.RESULT_CANCELED, null);
        // Opening from the overlay while a recorder runs is expected to stop the recorder service,
        // even though consent is then declined.
        assertEquals(RecorderService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // Android destroys the stopped service: its recording is saved, and a new start records.
        running.destroy();
        assertFalse(RecorderService.recording);
        assertEquals(Collections.singletonList(path), saved);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A saved recording is expected to post notification 111.
        assertNotNull(shadowOf(manager).getNotification(111));
        // Destroy cleared the static recording flag, so this start is not refused as already
        // active and reaches the recording state.
        RecorderService service = record(startIntent()).get();
        assertTrue(RecorderService.recording);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(service.recorder).getState());
    }

    @Test
    public void startReadsTheStoredSettingsIntoTheRecorder() {
        // List values are stored as strings; each is expected to map to a recorder setting checked
        // below. With audio off the audio source stays 0.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("key_record_audio", false)
                .putString("key_output_format", "3").putString("key_video_encoder", "1")
                .putString("key_video_resolution", "1").putString("key_video_fps", "0")
                .putString("key_video_bitrate", "1").commit();
        RecorderService service = record(startIntent()).get();
        ShadowMediaRecorder recorder = shadowOf(service.recorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(MediaRecorder.OutputFormat.WEBM, recorder.getOutputFormat());
        assertEquals(MediaRecorder.VideoEncoder.VP8, recorder.getVideoEncoder());
        // Resolution value 1 is expected to give 360 by 640.
        assertEquals(360, recorder.getVideoWidth());
        assertEquals(640, recorder.getVideoHeight());
        assertEquals(60, recorder.getVideoFrameRate());
        assertEquals(12000000, recorder.getVideoEncodingBitRate());
        assertEquals(MediaRecorder.VideoSource.SURFACE, recorder.getVideoSource());
        assertEquals(0, recorder.getAudioSource());
        String folder = new RecordPrefs(app).getLocation();
        // The file is expected in the configured recording folder, with the ScreenRecorder_ prefix
        // and the extension of the chosen format.
        assertTrue(recorder.getOutputPath().startsWith(folder + "/ScreenRecorder_"));
        assertTrue(recorder.getOutputPath().endsWith(".webm"));
        // The service is expected to go to the foreground as notification 5001 and to create a
        // virtual display for the projection.
        assertEquals(5001, shadowOf(service).getLastForegroundNotificationId());
        assertNotNull(service.virtualDisplay);
    }

    @Test
    public void defaultsRecordMp4WithTheChosenAudioSource() {
        // Only the audio source is stored, so the other settings fall back to their defaults:
        // MPEG-4, H.264, width 720 and an .mp4 file.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("key_audio_source", "2").commit();
        RecorderService service = record(startIntent()).get();
        ShadowMediaRecorder recorder = shadowOf(service.recorder);
        assertEquals(MediaRecorder.OutputFormat.MPEG_4, recorder.getOutputFormat());
        assertEquals(MediaRecorder.VideoEncoder.H264, recorder.getVideoEncoder());
        assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
        assertEquals(720, recorder.getVideoWidth());
        assertTrue(recorder.getOutputPath().endsWith(".mp4"));

        // A second start while recording only says so.
        MediaRecorder first = service.recorder;
        // A second start, id 2, on the same service while it records.
        service.onStartCommand(startIntent(), 0, 2);
        assertEquals(app.getString(R.string.screenrecording_already_active_toast), ShadowToast.getTextOfLatestToast());
        assertEquals(first, service.recorder);
    }

    @Test
    public void aRecorderThatCannotStartStopsWithoutRecording() {
        // The tile is added so that its state can be checked after the failed starts.
        QuickTileServices tile = Robolectric.buildService(QuickTileServices.class).create().get();
        tile.onTileAdded();
        // No consent: the start intent carries no projection.
        RecorderService service = record(new Intent(START)).get();
        // Without consent data the service is expected to toast, leave recording off, keep no
        // recorder and leave the foreground.
        assertFalse(RecorderService.recording);
        assertNull(service.recorder);
        assertEquals("You can't record this screen", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(service).isForegroundStopped());

        // A recorder that can't be prepared gives no surface to record.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("key_video_resolution", "").commit();
        service = record(startIntent()).get();
        assertFalse(RecorderService.recording);
        assertNull(service.recorder);
        assertNull(service.projection);
        assertTrue(shadowOf(service).isForegroundStopped());
        assertNotEquals(Tile.STATE_ACTIVE, tile.getQsTile().getState());
    }

    @Test
    public void pauseResumeAndStopSavesAndTellsTheList() {
        List<String> saved = new ArrayList<>();
        RecordingState.savedListener = saved::add;
        RecorderService service = record(startIntent()).get();
        MediaRecorder recorder = service.recorder;
        String path = RecorderService.outputPath;
        boolean[] projectionStopped = {false};
        // A callback of the test's own, to observe that stopping the recording also stops the
        // projection.
        service.projection.registerCallback(new MediaProjection.Callback() {
            @Override
            public void onStop() {
                projectionStopped[0] = true;
            }
        }, null);

        // Pause is expected to set the paused flag while keeping the same recorder in the
        // recording state, and to save nothing; resume then clears the flag.
        service.onStartCommand(new Intent("com.ixteren.screenrecorder.services.action.pauserecording"), 0, 2);
        assertTrue(RecorderService.paused);
        assertTrue(RecorderService.recording);
        assertEquals(recorder, service.recorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
        assertTrue(saved.isEmpty());

        service.onStartCommand(new Intent("com.ixteren.screenrecorder.services.action.resumerecording"), 0, 3);
        assertFalse(RecorderService.paused);
        assertTrue(RecorderService.recording);

        // Stop is expected to release and drop the recorder. The projection's stop callback and
        // the save report only arrive after the main looper is idled.
        service.onStartCommand(new Intent("com.ixteren.screenrecorder.services.action.stoprecording"), 0, 4);
        assertFalse(RecorderService.recording);
        assertNull(service.recorder);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
        ShadowLooper.idleMainLooper();
        assertTrue(projectionStopped[0]);
        assertEquals(Collections.singletonList(path), saved);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The saved notice is expected under id 111 on channel 8585, and the service is expected
        // to leave the foreground.
        Notification notice = shadowOf(manager).getNotification(111);
        assertNotNull(notice);
        assertEquals("8585", notice.getChannelId());
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void tileOpensTheRecorderThenStopsItAndShowsItsState() {
        QuickTileServices tile = Robolectric.buildService(QuickTileServices.class).create().get();
        tile.onTileAdded();
        // A tap while nothing is recording is expected to open the record screen with screen extra
        // 100.
        tile.onClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(RecordScreenActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(100, opened.getIntExtra("screen", 0));

        // Once the recorder has started, the tile is expected to show as active.
        record(startIntent());
        assertEquals(Tile.STATE_ACTIVE, tile.getQsTile().getState());
        recorderRunning();
        // A tap while the recorder is listed as running is expected to send the stop action and
        // turn the tile inactive.
        tile.onClick();
        assertEquals("com.ixteren.screenrecorder.services.action.stoprecording", shadowOf(app).getNextStartedService().getAction());
        assertEquals(Tile.STATE_INACTIVE, tile.getQsTile().getState());
    }

    @Test
    public void tileWithoutStoragePermissionOnlyToasts() {
        // Without read permission, a tap is expected only to toast and to open nothing.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        QuickTileServices tile = Robolectric.buildService(QuickTileServices.class).create().get();
        tile.onClick();
        assertEquals("Open X-Recorder and give storage permission!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
