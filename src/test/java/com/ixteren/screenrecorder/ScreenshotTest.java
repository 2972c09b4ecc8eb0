/*
 * Tests the screenshot screen and the receivers and service behind the screenshot notification.
 * Before each test an overlay service is created and its panel hidden, so a test can check that
 * the screenshot screen shows the panel again after success, decline or denial. The main test
 * grants storage and feeds in capture consent. It then steps the main looper until the activity
 * has made its virtual display, draws a red rectangle on that display's surface, and checks that
 * the saved PNG is cropped to the rectangle. The other tests cover a declined consent, denied
 * storage, sharing an image or a video, and deleting a file along with its notification.
 */
package com.ixteren.screenrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.ixteren.screenrecorder.screenshot.ScreenShotActivity;
import com.ixteren.screenrecorder.service.DeleteService;
import com.ixteren.screenrecorder.service.RecorderScreenService;
import com.ixteren.screenrecorder.service.ShareImageReceive;
import com.ixteren.screenrecorder.service.ShareImageReceiveVideo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.common.AppData;
import device.LatestImageShadow;
import device.ScreenCaptureStub;
import prefs.ShotPrefs;

/** Jobs 17 to 19: the screenshot, and share or delete from a notification. */
@RunWith(RobolectricTestRunner.class)
public class ScreenshotTest {
    final Application app = RuntimeEnvironment.getApplication();
    RecorderScreenService overlay;

    @Before
    public void overlayShown() throws ReflectiveOperationException {
        // Resets the file provider roots with the shared helper before any file is written.
        ListsTest.freshFileProviderRoots();
        overlay = Robolectric.buildService(RecorderScreenService.class).create().get();
        // Hides the panel as the screenshot button does, so a visible panel at the end shows that
        // the screen restored it.
        overlay.overlayView.setVisibility(View.GONE);
    }

    ScreenShotActivity open() {
        // Each test builds a fresh screen; whether it asks for permission or for consent depends
        // on the permissions set beforehand.
        return Robolectric.buildActivity(ScreenShotActivity.class).setup().get();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = LatestImageShadow.class)
    public void consentSavesTheFrameCroppedToItsContent() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<String> saved = new ArrayList<>();
        // Collects the file paths reported for new screenshots.
        AppData.screenshotListener = saved::add;
        ScreenShotActivity activity = open();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // Consent is expected to be requested with code 100.
        assertEquals(100, request.requestCode);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new ScreenCaptureStub().consent());
        // The capture starts 300 ms after the consent; the screen's frame comes before the stop
        // that it posts.
        while (activity.virtualDisplay == null) {
            // Runs one task at a time rather than idling, so the loop stops as soon as the display
            // exists and before the posted stop has run.
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // The activity is already finishing while the capture is still in progress.
        assertTrue(activity.isFinishing());
        // The red rectangle runs from 20,30 to 70,50, so a crop to its content is 50 wide and 20
        // high, and point 10,10 of the crop falls inside the red.
        ScreenCaptureStub.drawScreen(activity.virtualDisplay.getSurface(), new Rect(20, 30, 70, 50), Color.RED);
        ShadowLooper.idleMainLooper();

        // The file is expected in the screenshot folder with the Screenshot_ prefix, reported to
        // the listener, and announced as notification 10.
        assertTrue(activity.filePath.startsWith(new ShotPrefs(app).getLocation() + "/Screenshot_"));
        Bitmap png = BitmapFactory.decodeFile(activity.filePath);
        assertEquals(50, png.getWidth());
        assertEquals(20, png.getHeight());
        assertEquals(Color.RED, png.getPixel(10, 10));
        assertEquals(activity.filePath, saved.get(0));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(manager).getNotification(10));
        assertEquals(View.VISIBLE, overlay.overlayView.getVisibility());
    }

    @Test
    public void declinedConsentTellsTheOverlayAndFinishes() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ScreenShotActivity activity = open();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        assertEquals(View.VISIBLE, overlay.overlayView.getVisibility());
    }

    @Test
    public void deniedStoragePermissionTellsTheOverlayAndFinishes() {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ScreenShotActivity activity = open();
        assertEquals(101, shadowOf(activity).getLastRequestedPermission().requestCode);
        // -1 is the platform's denied result, so the screen is expected to finish and show the
        // panel again.
        activity.onRequestPermissionsResult(101, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{-1});
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        assertEquals(View.VISIBLE, overlay.overlayView.getVisibility());
    }

    @Test
    public void sharingAnImageOpensAChooserWithItsContentUri() throws IOException {
        // The receiver gets only a file path. It is expected to wrap an image/png send intent in a
        // chooser, with a content URI under the app's provider authority.
        File image = ListsTest.file(new ShotPrefs(app).getLocation(), "Screenshot_1.png");
        new ShareImageReceive().onReceive(app, new Intent().putExtra("path", image.getPath()));
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.ixteren.screenrecorder.provider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/Screenshot_1.png"));
    }

    @Test
    public void sharingAVideoWithNoListedAppToasts() throws IOException {
        File video = ListsTest.file(new prefs.RecordPrefs(app).getLocation(), "ScreenRecorder_1.mp4");
        // A send intent for any type, under which both senders are registered for the receiver to
        // find.
        Intent send = new Intent(Intent.ACTION_SEND).setType("*/*");
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(send, ViewersTest.sender("org.example.notes", "Notes"));
        // With only this first sender resolvable, the receiver is expected to toast instead of
        // sharing.
        new ShareImageReceiveVideo().onReceive(app, new Intent().putExtra("path", video.getPath()));
        assertEquals("No app to share.", ShadowToast.getTextOfLatestToast());

        // Once a second sender is registered, the chooser's inner intent is expected to target
        // that package.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(send, ViewersTest.sender("com.linkedin.android", "LinkedIn"));
        new ShareImageReceiveVideo().onReceive(app, new Intent().putExtra("path", video.getPath()));
        Intent target = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.linkedin.android", target.getPackage());
    }

    @Test
    public void deleteRemovesTheFileAndItsNotification() throws IOException {
        File image = ListsTest.file(new ShotPrefs(app).getLocation(), "Screenshot_1.png");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Two notifications are posted so the test can see that delete removes 10 and leaves 111
        // in place.
        manager.notify(10, new android.app.Notification());
        manager.notify(111, new android.app.Notification());
        // One start command with the file path is expected to delete the file, cancel its
        // notification and stop the service.
        DeleteService service = Robolectric.buildService(DeleteService.class,
                new Intent().putExtra("path", image.getPath())).create().startCommand(0, 1).get();
        assertFalse(image.exists());
        assertNull(shadowOf(manager).getNotification(10));
        assertNotNull(shadowOf(manager).getNotification(111));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
