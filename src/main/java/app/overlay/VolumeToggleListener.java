/*
 * Flips the audio-enabled flag in the service's audio setting on each tap. It swaps the overlay's
 * icon to show the new state, then calls the statically held refresh listener, if one is set, so
 * other code can react.
 */
package app.overlay;

import android.view.View;

import com.ixteren.screenrecorder.R;
import com.ixteren.screenrecorder.service.RecorderScreenService;

import audio.AudioSetting;
import callback.ChangeListener;
import callback.ListenerHolder;

public class VolumeToggleListener implements View.OnClickListener {
    public final RecorderScreenService service;

    public VolumeToggleListener(RecorderScreenService service) {
        this.service = service;
    }

    @Override
    public void onClick(View v) {
        AudioSetting audioState;
        boolean audioEnabled;
        if (service.audioState.isEnabled()) {
            service.audioIcon.setImageResource(R.drawable.volume_off);
            audioState = service.audioState;
            audioEnabled = false;
        } else {
            service.audioIcon.setImageResource(R.drawable.volume);
            audioState = service.audioState;
            audioEnabled = true;
        }
        audioState.setEnabled(audioEnabled);
        ChangeListener callback = ListenerHolder.refreshListener;
        // refreshListener is a static field that may be unset, so the call is made only when it is
        // present.
        if (callback != null) {
            callback.onChange();
        }
    }
}
