/*
 * Holds the state of a number countdown shown in a TextView. Each run of tickTask shows the
 * remaining count, fades it from opaque to invisible over one second and decrements it. Once it
 * reaches zero, the next run hides the view and calls the OnFinishListener. tickTask does not
 * reschedule itself, so whatever drives it must post it once per step.
 */
package app.ui;

import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

public class CountdownView {

    public TextView textView;
    public int totalSeconds;
    /**
     * Counts down while totalSeconds keeps the start value. For seconds 3, runs show 3, 2, 1 and
     * the fourth run hides the view.
     */
    public int remaining;
    public OnFinishListener listener;
    public Handler handler = new Handler();
    public Animation fadeAnimation;
    // Shows the next number with a fade, or hides the view and notifies the listener once the count is over.
    public final Runnable tickTask = new Runnable() {
        @Override
        public void run() {
            if (remaining > 0) {
                textView.setText("" + remaining);
                textView.startAnimation(fadeAnimation);
                remaining--;
            } else {
                textView.setVisibility(View.GONE);
                if (listener != null) {
                    listener.onFinish(CountdownView.this);
                }
            }
        }
    };

    public CountdownView(TextView textView, int seconds) {
        this.textView = textView;
        totalSeconds = seconds;
        remaining = seconds;
        fadeAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeAnimation.setDuration(1000);
    }

    public interface OnFinishListener {
        void onFinish(CountdownView countdownView);
    }
}
