/*
 * Opens MainActivity from the service when its view is tapped, tagging the intent with the extra
 * "Screen Recordings" set to 102. Unlike the record button, it leaves the overlay visible.
 */
package app.overlay;

import android.app.Service;
import android.content.Intent;
import android.view.View;

import com.ixteren.screenrecorder.activity.MainActivity;
import com.ixteren.screenrecorder.service.RecorderScreenService;

public class RecordingsOpenListener implements View.OnClickListener {
    public final RecorderScreenService service;

    public RecordingsOpenListener(RecorderScreenService service){
        this.service=service;
    }

    @Override
    public void onClick(View v) {
        Service service = this.service;
        Intent intent = new Intent(service, MainActivity.class);
        intent.putExtra("Screen Recordings", 102);
        // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a Service.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        service.startActivity(intent);
    }
}
