/*
 * Toggles the main navigation drawer on the start edge. It first unchecks every menu item so that
 * no entry stays highlighted.
 */
package app.recorder.ui;

import android.view.Gravity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.ixteren.screenrecorder.activity.MainActivity;

public class MainDrawerToggleListener implements View.OnClickListener{
    public final MainActivity activity;

    public MainDrawerToggleListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        int size = activity.navigationView.getMenu().size();
        for (int i = 0; i < size; i++) {
            activity.navigationView.getMenu().getItem(i).setChecked(false);
        }
        DrawerLayout drawer = activity.drawerLayout;
        // Gravity.START follows layout direction, so the leading-side drawer also toggles
        // correctly in right-to-left locales.
        final boolean isOpen = drawer.isDrawerOpen(Gravity.START);
        if (isOpen) {
            activity.drawerLayout.closeDrawer(Gravity.START);
        } else {
            activity.drawerLayout.openDrawer(Gravity.START);
        }
    }
}
