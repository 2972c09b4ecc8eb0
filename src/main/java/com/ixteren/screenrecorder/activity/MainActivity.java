/*
 * Builds the main screen: a three-page pager holding VideoList, ScreenshotList and
 * SettingsFragment, a tab bar that follows pager swipes, and drawer items that map to the same
 * tabs. The delete bar is published as a static view, which both list adapters show when selection
 * starts. The initial tab comes from the launching intent, and MainTabSelectedListener is run by
 * hand for it before being registered. When the overlay permission screen returns with drawing
 * allowed, the overlay service is stopped and started again.
 */
package com.ixteren.screenrecorder.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.ixteren.screenrecorder.R;
import com.ixteren.screenrecorder.service.RecorderScreenService;

import app.gallery.ScreenshotList;
import app.recorder.ui.MainDeleteClickListener;
import app.recorder.ui.MainDrawerToggleListener;
import app.recorder.ui.MainOverlayPermissionListener;
import app.recorder.ui.MainTabSelectedListener;
import app.settings.SettingsFragment;
import videos.VideoList;

/**
 * The main screen: tabs Recordings, Screenshots and Settings over a pager, a navigation drawer
 * leading to the same tabs, the delete bar of the lists and the button that starts the overlay.
 * The extras "Screen Recordings"=102, "Screenshots"=103 and "setting"=101 open that tab.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Static so the adapters can reach it without a reference to this activity; it is null until
     * onCreate runs.
     */
    public static View deleteLayout;
    public NavigationView navigationView;
    public DrawerLayout drawerLayout;
    public ViewPager viewPager;
    public TextView titleText;
    public TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_main);
        deleteLayout = findViewById(R.id.deleteLayout);
        navigationView = findViewById(R.id.navigationView);
        drawerLayout = findViewById(R.id.drawerLayout);
        viewPager = findViewById(R.id.viewPager);
        titleText = findViewById(R.id.titleText);
        tabLayout = findViewById(R.id.tabLayout);

        // All three pages stay created, so each list's store is set while another tab shows.
        viewPager.setOffscreenPageLimit(2);
        // With this behaviour only the visible page is resumed; the other pages stay created but
        // stop at STARTED.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public Fragment getItem(int position) {
                // Page order must match the order the tabs are added below, because tab index and
                // page index are used interchangeably.
                return position == 0 ? new VideoList() : position == 1 ? new ScreenshotList() : new SettingsFragment();
            }
        });
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_recordings).setIcon(R.drawable.tab_recordings));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_screenshots).setIcon(R.drawable.tab_screenshots));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_settings).setIcon(R.drawable.tab_settings));
        // Swiping the pager selects the matching tab.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        // Screenshots=103 gives tab 1; otherwise setting=101 gives tab 2; anything else, including
        // Screen Recordings=102, gives 0. Screenshots is tested first, so an intent with both
        // opens tab 1.
        int tab = getIntent().getIntExtra("Screenshots", 0) == 103 ? 1 : getIntent().getIntExtra("setting", 0) == 101 ? 2 : 0;
        tabLayout.getTabAt(tab).select();
        // Run once by hand for the first tab, which sets the title and the icon tints.
        MainTabSelectedListener tabListener = new MainTabSelectedListener(this);
        tabListener.onTabSelected(tabLayout.getTabAt(tab));
        // Registered only after the initial select, which therefore never reached it.
        tabLayout.addOnTabSelectedListener(tabListener);

        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                int id = item.getItemId();
                // Any drawer item other than screenshots or settings, the recordings item
                // included, leads to tab 0.
                tabLayout.getTabAt(id == R.id.nav_screenshots ? 1 : id == R.id.nav_settings ? 2 : 0).select();
                drawerLayout.closeDrawer(Gravity.START);
                // Returning true shows the item as selected in the drawer.
                return true;
            }
        });
        findViewById(R.id.menu).setOnClickListener(new MainDrawerToggleListener(this));
        findViewById(R.id.overlay).setOnClickListener(new MainOverlayPermissionListener(this));
        findViewById(R.id.delete).setOnClickListener(new MainDeleteClickListener(this));
    }

    /** Starts the floating overlay afresh. */
    public void restartRecorderService() {
        // Stopping first means a running service is destroyed and created again, not just given
        // another start command.
        Intent intent = new Intent(this, RecorderScreenService.class);
        stopService(intent);
        startService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1234 comes back from the overlay permission screen.
        if (requestCode == 1234 && Settings.canDrawOverlays(this)) {
            // Reached only when overlay drawing is allowed now; the result code is not consulted.
            restartRecorderService();
        }
    }
}
