/*
 * Shares the video shown in the viewer through a chooser limited to a fixed set of apps. The file
 * becomes a content URI from the app's FileProvider. The package manager lists the activities that
 * accept a generic send, and only those whose package name contains a listed substring are kept.
 * One targeted send intent is built per match, the intents are sorted by app label, and a chooser
 * is opened.
 */
package app.recorder.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.ixteren.screenrecorder.R;
import com.ixteren.screenrecorder.activity.VideoActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VideoShareClickListener implements View.OnClickListener {
    public final VideoActivity activity;

    public VideoShareClickListener(VideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        File file;
        // The position is re-read from the pager so that the shared video is the one on screen.
        activity.position = activity.viewPager.getCurrentItem();
        file = new File(activity.videos.get(activity.position).path);
        // Receivers get a content URI rather than a file path. The authority is the package name
        // plus ".provider", which must match the declared provider.
        Uri uri = FileProvider.getUriForFile(activity.getApplicationContext(), activity.getPackageName() + ".provider", file);
        final List<Intent> targetedIntents = new ArrayList<>();
        final Intent emailIntent = new Intent();
        emailIntent.setAction(Intent.ACTION_SEND);
        emailIntent.setType("*/*");
        // This probe intent is only used to list candidate activities and is never started.
        final List<ResolveInfo> resInfos = activity.getApplicationContext().getPackageManager().queryIntentActivities(emailIntent, 0);
        // When there are no candidates at all, nothing happens and no toast is shown.
        if (!resInfos.isEmpty()) {
            System.out.println("Have package");
            for (ResolveInfo resInfo : resInfos) {
                String packageName = resInfo.activityInfo.packageName;
                Log.i("Package Name", packageName);
                if (packageName.contains("twitter") || packageName.contains("facebook") || packageName.contains("com.google.android.apps.plus") || packageName.contains("com.google.android.talk") || packageName.contains("com.slack") || packageName.contains("android.gm") || packageName.contains("com.yahoo.mobile")
                        || packageName.contains("com.skype.raider") || packageName.contains("mms") || packageName.contains("com.linkedin.android") || packageName.contains("com.google.android.apps.messaging")) {
                    final Intent intent = new Intent();
                    intent.setComponent(new ComponentName(packageName, resInfo.activityInfo.name));
                    // The app label is stored as an extra only so the intents can be sorted by app
                    // name below.
                    intent.putExtra("AppName", resInfo.loadLabel(activity.getApplicationContext().getPackageManager()).toString());
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("*/*");
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra(Intent.EXTRA_TEXT, activity.getResources().getString(R.string.app_name) + " Created By :\n" + "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
                    intent.putExtra(Intent.EXTRA_SUBJECT, activity.getResources().getString(R.string.app_name));
                    intent.setPackage(packageName);
                    targetedIntents.add(intent);
                }
            }
            if (!targetedIntents.isEmpty()) {
                Collections.sort(targetedIntents, new Comparator<Intent>() {
                    @Override
                    public int compare(Intent o1, Intent o2) {
                        return o1.getStringExtra("AppName").compareTo(o2.getStringExtra("AppName"));
                    }
                });
                // A chooser takes one main intent, so the first sorted intent becomes that intent
                // and is removed first so it is not listed twice. For example, with labels B, A
                // and C, A is the main target and B and C become initial intents.
                Intent chooserIntent = Intent.createChooser(targetedIntents.remove(0), "Sharing this Video ");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedIntents.toArray(new Parcelable[0]));
                activity.startActivity(chooserIntent);
            } else {
                // Reached when candidates exist but none of them matched the package filter.
                Toast.makeText(activity.getApplicationContext(), "No app to share.", Toast.LENGTH_LONG).show();
            }
        }

    }
}
