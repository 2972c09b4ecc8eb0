/*
 * Exercises the floating overlay service under Robolectric. The overlay helper creates the service
 * and drains the main looper so its panel exists, click presses a panel button and returns the
 * activity that button started, and icon reads which drawable the audio button shows. The tests
 * cover what each button launches and how it changes the panel's visibility, the close and
 * stop-notification paths, and the integer messages that other screens send through
 * messageHandler. They also cover dragging and rotation, with the position kept in preferences,
 * and the audio toggle staying in step with the settings switch.
 */
package com.ixteren.screenrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.ixteren.screenrecorder.activity.MainActivity;
import com.ixteren.screenrecorder.screenrecorder.RecordScreenActivity;
import com.ixteren.screenrecorder.screenshot.ScreenShotActivity;
import com.ixteren.screenrecorder.service.RecorderScreenService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import audio.AudioSetting;
import preferences.PrefsHelper;

/** Jobs 12 and 13: the floating overlay and the audio setting kept in step. */
@RunWith(RobolectricTestRunner.class)
public class OverlayTest {
    /**
     * The single application; the helpers read started activities from its shadow.
     */
    final Application app = RuntimeEnvironment.getApplication();

    RecorderScreenService overlay() {
        // Only onCreate runs, with no start command, so the panel is expected to be built in
        // onCreate.
        RecorderScreenService service = Robolectric.buildService(RecorderScreenService.class).create().get();
        ShadowLooper.idleMainLooper();
        return service;
    }

    Intent click(RecorderScreenService service, int button) {
        service.overlayView.findViewById(button).performClick();
        // Returns the next activity started through the application, or null if the button started
        // none.
        return shadowOf(app).getNextStartedActivity();
    }

    static int icon(RecorderScreenService service) {
        // Robolectric records the resource a drawable was created from, so the icon is identified
        // by its resource id rather than by its pixels.
        return shadowOf(service.audioIcon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void buttonsStartWhatTheyName() {
        RecorderScreenService service = overlay();
        // The record button is expected to start the record screen with screen extra 100 and hide
        // the panel.
        Intent record = click(service, R.id.btnRecScreen);
        assertEquals(RecordScreenActivity.class.getName(), record.getComponent().getClassName());
        assertEquals(100, record.getIntExtra("screen", 0));
        assertEquals(View.GONE, service.overlayView.getVisibility());

        // Shows the panel again so the next buttons are pressed from its visible state.
        service.overlayView.setVisibility(View.VISIBLE);
        // Settings, with extra 101, and home, with extra 102, are expected to leave the panel
        // visible, unlike record and screenshot.
        assertEquals(101, click(service, R.id.btnSetting).getIntExtra("setting", 0));
        assertEquals(View.VISIBLE, service.overlayView.getVisibility());
        Intent home = click(service, R.id.home);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(102, home.getIntExtra("Screen Recordings", 0));

        // The screenshot button is expected to start the screenshot screen, hide the panel and put
        // the service in the foreground with notification id 2.
        Intent shot = click(service, R.id.btnScreenShot);
        assertEquals(ScreenShotActivity.class.getName(), shot.getComponent().getClassName());
        assertEquals(2, shadowOf(service).getLastForegroundNotificationId());
        assertEquals(View.GONE, service.overlayView.getVisibility());
        // The stop button of that notification stops the overlay.
        service.sendBroadcast(new Intent(service.getPackageName() + ".stopNotification"));
        // Idling lets the queued broadcast reach the service before the stop is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void closeStopsTheService() {
        RecorderScreenService service = overlay();
        // Close starts nothing, so only the self-stop is checked.
        click(service, R.id.btnClose);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void messagesFromTheOtherScreens() {
        RecorderScreenService service = overlay();
        // Message 5 is expected to hide the panel, message 1 to show it again without stopping,
        // and message 2 to stop the service. The handler runs on the main looper, so each send is
        // followed by idling.
        service.messageHandler.sendEmptyMessage(5);
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, service.overlayView.getVisibility());
        service.messageHandler.sendEmptyMessage(1);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, service.overlayView.getVisibility());
        assertFalse(shadowOf(service).isStoppedBySelf());
        service.messageHandler.sendEmptyMessage(2);
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void dragMovesThePanelAndRotationSnapsAndKeepsIt() {
        // Stores the position as strings before the service starts, so onCreate is expected to
        // place the panel at x 30, y 40.
        PrefsHelper.getInstance(app).sharedPreferences.edit().putString("x", "30").putString("y", "40").commit();
        RecorderScreenService service = overlay();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) service.overlayView.getLayoutParams();
        assertEquals(30, params.x);
        assertEquals(40, params.y);

        // Dragged by the panel's edge: the buttons take their own touches.
        long now = SystemClock.uptimeMillis();
        // The touch goes down at 1,1 and moves to 181,21, a shift of 180 by 20, so the panel moves
        // from 30,40 to 210,60.
        service.overlayView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        service.overlayView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 181, 21, 0));
        params = (WindowManager.LayoutParams) service.overlayView.getLayoutParams();
        assertEquals(210, params.x);
        assertEquals(60, params.y);

        // Copies the current configuration and changes only the orientation, then hands it to the
        // service as a rotation would.
        Configuration landscape = new Configuration(service.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        service.onConfigurationChanged(landscape);
        params = (WindowManager.LayoutParams) service.overlayView.getLayoutParams();
        // In landscape the panel is expected to snap to the right edge, at screen width minus
        // panel width, and both coordinates are expected to be stored back as strings.
        assertEquals(service.screenSize.x - service.overlayView.getWidth(), params.x);
        assertEquals(String.valueOf(params.x), PrefsHelper.sharedPreferences.getString("x", null));
        assertEquals(String.valueOf(params.y), PrefsHelper.sharedPreferences.getString("y", null));
    }

    @Test
    public void audioToggleAndSettingsSwitchStayInStep() {
        // Builds the recording settings screen first, so its audio switch exists when the overlay
        // toggles audio.
        app.ui.SettingsFragment settings = new SettingsTest().recording();
        RecorderScreenService service = overlay();
        assertEquals(R.drawable.volume, icon(service));

        // Toggling audio on the overlay is expected to store audio as off, swap to the muted icon
        // and uncheck the settings switch.
        click(service, R.id.btnAudio);
        assertFalse(new AudioSetting(app).isEnabled());
        assertEquals(R.drawable.volume_off, icon(service));
        assertFalse(settings.recordAudioPref.isChecked());

        // Turning the switch back on through its change listener is expected to be accepted, store
        // audio as on and bring back the overlay's volume icon.
        assertTrue(settings.recordAudioPref.callChangeListener(true));
        assertTrue(new AudioSetting(app).isEnabled());
        assertTrue(settings.recordAudioPref.isChecked());
        assertEquals(R.drawable.volume, icon(service));
    }
}
