/*
 * Stops the service when its view is tapped; stopSelf with no start id ends it however many times
 * it was started.
 */
package app.overlay;

import android.view.View;

import com.ixteren.screenrecorder.service.RecorderScreenService;

public class StopServiceListener implements View.OnClickListener
{
    public final RecorderScreenService service;

    public StopServiceListener(RecorderScreenService service) {
        this.service = service;
    }

    @Override
    public void onClick(View v) {
        this.service.stopSelf();
    }
}
