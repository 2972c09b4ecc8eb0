/*
 * Click handler for the delete dialog's cancel button. It only dismisses the dialog and deletes
 * nothing, so the shown image stays.
 */
package app.recorder.ui;

import android.app.Dialog;
import android.view.View;

import com.ixteren.screenrecorder.activity.ImageActivity;

public class ImageDeleteCancelListener implements View.OnClickListener{
    public final Dialog dialog;

    public ImageDeleteCancelListener(ImageActivity activity, Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
