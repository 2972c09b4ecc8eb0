/*
 * Shares an image whose file path arrives in the "path" extra: it collapses system dialogs, turns
 * the file into a FileProvider content URI under the authority packageName + ".provider", derives
 * the MIME type from the file extension, and opens a share chooser.
 */
package com.ixteren.screenrecorder.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.ixteren.screenrecorder.R;

import java.io.File;

public class ShareImageReceive extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent receivedIntent) {
        // Collapses the notification shade so that the chooser is visible.
        context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        String imagePath = receivedIntent.getStringExtra("path");
        File imageFile = new File(imagePath);
        // FileProvider throws IllegalArgumentException for files outside its configured paths.
        Uri photoURI = FileProvider.getUriForFile(context.getApplicationContext(), context.getPackageName() + ".provider", imageFile);

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);


        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        String file = imageFile.getPath();
        // Takes the text after the last dot; for example, "/a/shot.png" gives "png" and then
        // "image/png". A path with no dot yields the whole path.
        String extension = file.substring(file.lastIndexOf(".") + 1);

        // An extension the map doesn't know yields null here.
        String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

        intent.setType(mimetype);

        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        intent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + context.getPackageName());

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Intent.EXTRA_STREAM, photoURI);
        // A chooser started from a receiver context needs NEW_TASK.
        context.startActivity(Intent.createChooser(intent, "Share with...").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

    }

}
