/*
 * Forwards touches that land outside a dialog's content area to the dialog as outside touches. The
 * content bounds are the content view's position shifted by the rect's left and top. Touches
 * inside return false so the views handle them as usual. Outside touches are copied, an up becomes
 * ACTION_OUTSIDE, and below Android P the copy is rewritten as a down at a point just past the
 * touch slop, so Dialog.onTouchEvent treats it as outside the window.
 */
package app.dialog;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class OutsideTouchListener implements View.OnTouchListener {
    public final Dialog dialog;
    public final int left;
    public final int top;
    public final int touchSlop;

    public OutsideTouchListener(Dialog dialog, Rect rect) {
        this.dialog = dialog;
        left = rect.left;
        top = rect.top;
        // Scaled slop for this display; the pre-P branch places the point one pixel beyond it.
        touchSlop = ViewConfiguration.get(dialog.getContext()).getScaledWindowTouchSlop();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        View content = view.findViewById(android.R.id.content);
        // The content view's coordinates are relative to its parent, so left and top shift them
        // into the same space as the event's x and y.
        if (new RectF(this.left + content.getLeft(), this.top + content.getTop(), this.left + content.getLeft() + content.getWidth(), this.top + content.getTop() + content.getHeight()).contains(motionEvent.getX(), motionEvent.getY())) {
            return false;
        }
        MotionEvent obtain = MotionEvent.obtain(motionEvent);
        // An up action becomes an outside action.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            obtain.setAction(MotionEvent.ACTION_OUTSIDE);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            obtain.setAction(MotionEvent.ACTION_DOWN);
            obtain.setLocation(-touchSlop - 1, -touchSlop - 1);
        }
        // Reported as a click for accessibility before the dialog sees the copied event.
        view.performClick();
        return this.dialog.onTouchEvent(obtain);
    }
}
