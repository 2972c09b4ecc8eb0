/*
 * Handles the overlay's record button: it hides the overlay, then launches RecordScreenActivity
 * from the service with the integer extra "screen" set to 100 for that activity to read.
 */
package app.overlay;

import android.content.Intent;
import android.view.View;

import com.ixteren.screenrecorder.screenrecorder.RecordScreenActivity;
import com.ixteren.screenrecorder.service.RecorderScreenService;

public class RecordButtonListener implements View.OnClickListener {
    public final RecorderScreenService service;

    public RecordButtonListener(RecorderScreenService service) {
        this.service = service;
    }

    @Override
    public void onClick(View v) {
        RecorderScreenService service = this.service;
        // GONE takes the overlay out of layout as well as out of sight until something makes it
        // visible again.
        service.overlayView.setVisibility(View.GONE);
        Intent intent = new Intent(service, RecordScreenActivity.class);
        intent.putExtra("screen", 100);
        // FLAG_ACTIVITY_NEW_TASK is needed because a Service, not an Activity, starts it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        service.startActivity(intent);
    }
}
