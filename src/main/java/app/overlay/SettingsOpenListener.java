/*
 * Opens MainActivity from the service when its view is tapped, tagging the intent with the extra
 * "setting" set to 101. The recordings listener opens the same activity, and the two differ only
 * in this extra's key and value.
 */
package app.overlay;

import android.app.Service;
import android.content.Intent;
import android.view.View;

import com.ixteren.screenrecorder.activity.MainActivity;
import com.ixteren.screenrecorder.service.RecorderScreenService;

public class SettingsOpenListener implements View.OnClickListener
{
    public final RecorderScreenService service;

    public SettingsOpenListener(RecorderScreenService service) {
        this.service = service;
    }

    @Override
    public void onClick(View v) {
        Service service = this.service;
        Intent intent = new Intent(service, MainActivity.class);
        intent.putExtra("setting", 101);
        // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a Service.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        service.startActivity(intent);
    }
}
