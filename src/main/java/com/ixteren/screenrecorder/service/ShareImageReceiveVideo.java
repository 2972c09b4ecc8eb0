package com.ixteren.screenrecorder.service;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.ixteren.screenrecorder.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ShareImageReceiveVideo extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent receivedIntent) {
        context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        String videoPath = receivedIntent.getStringExtra("path");
        File videoFile = new File(videoPath);

        Uri videoUri = FileProvider.getUriForFile(context.getApplicationContext(), context.getPackageName() + ".provider", videoFile);

        final List<Intent> intentList = new ArrayList<Intent>();
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("*/*");
        final PackageManager pm = context.getApplicationContext().getPackageManager();
        // Any MIME type is queried so that every share target is listed before filtering.
        final List<ResolveInfo> resInfo = pm.queryIntentActivities(shareIntent, 0);
        if (!resInfo.isEmpty()) {
            System.out.println("Have package");
            for (ResolveInfo resolveInfo : resInfo) {
                String packageName1 = resolveInfo.activityInfo.packageName;
                Log.i("Package Name", packageName1);

                // This is a substring match, so any package whose name merely contains a fragment
                // such as "mms" qualifies.
                if (packageName1.contains("twitter")
                        || packageName1.contains("facebook")
                        || packageName1.contains("com.google.android.apps.plus")
                        || packageName1.contains("com.google.android.talk")
                        || packageName1.contains("com.slack")
                        || packageName1.contains("android.gm")
                        || packageName1.contains("com.yahoo.mobile")
                        || packageName1.contains("com.skype.raider")
                        || packageName1.contains("mms")
                        || packageName1.contains("com.linkedin.android")
                        || packageName1.contains("com.google.android.apps.messaging")) {


                    // Each entry targets one activity by component and package, so picking it goes
                    // straight to that activity.
                    final Intent intent = new Intent();

                    intent.setComponent(new ComponentName(packageName1, resolveInfo.activityInfo.name));

                    String appName = resolveInfo.loadLabel(pm).toString();
                    // The label is stored as an extra only so that the comparator below can sort
                    // by it.
                    intent.putExtra("AppName", appName);
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("*/*");
                    intent.putExtra(Intent.EXTRA_STREAM, videoUri);
                    // Grants the target read access to the content URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.app_name) + " Created By :\n" + "https://play.google.com/store/apps/details?id=" + context.getPackageName());
                    intent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.app_name));
                    intent.setPackage(packageName1);
                    intentList.add(intent);
                }

            }

            if (!intentList.isEmpty()) {
                // Orders by label; for example, "Mail" and "Chat" sort as Chat, then Mail.
                Collections.sort(intentList, new Comparator<Intent>() {
                    @Override
                    public int compare(Intent intent, Intent intent2) {
                        // sort by app name
                        String intentName = intent.getStringExtra("AppName");
                        String intent2Name = intent2.getStringExtra("AppName");
                        return intentName.compareTo(intent2Name);
                    }
                });

                // put intent list to chooser
                Intent chooserIntent = Intent.createChooser(intentList.remove(0), "Sharing this Video ").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[]{}));
                context.startActivity(chooserIntent);
            } else {
                // Shown when handlers exist but none matched the list.
                Toast.makeText(context.getApplicationContext(), "No app to share.", Toast.LENGTH_LONG).show();
            }
        }



    }


}
