/*
 * Lets the user drag a floating overlay window: on touch-down it records the window's position and
 * the finger's raw screen point. On each move it sets the window to that start position plus the
 * finger's offset, then applies the layout through the service's window manager.
 */
package app.overlay;

import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.ixteren.screenrecorder.service.RecorderScreenService;

public class DragTouchListener implements View.OnTouchListener
{
    /**
     * Window x and y at touch-down; every move is measured from these, not from the last move.
     */
    public int downX;
    public int downY;
    public float downRawX;
    public final RecorderScreenService service;
    public final WindowManager.LayoutParams initialParams;
    public WindowManager.LayoutParams layoutParams;
    public float downRawY;

    public DragTouchListener(RecorderScreenService service, WindowManager.LayoutParams params) {
        this.service = service;
        // The constructor stores one object in both fields, so x and y written to initialParams
        // are what updateViewLayout receives.
        initialParams = params;
        layoutParams = params;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                WindowManager.LayoutParams params = layoutParams;
                downY = params.y;
                downX = params.x;
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                // Returning false leaves the event to the view's own handling, such as its click
                // listener.
                return false;
            case MotionEvent.ACTION_MOVE:
                // Raw coordinates are relative to the screen, so the window moving under the
                // finger does not change the offset. For example, a down at raw (100,200) with the
                // window at (10,20), then raw (130,180), gives x 40 and y 0.
                int moveX = (int)(event.getRawX() - downRawX);
                int moveY = (int)(event.getRawY() - downRawY);
                initialParams.x = downX + moveX;
                initialParams.y = downY + moveY;
                service.windowManager.updateViewLayout(service.overlayView, layoutParams);
            default:
                return false;
        }
    }
}
