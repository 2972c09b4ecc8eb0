/*
 * Click handler for the image viewer's delete button. It shows a confirm dialog built from the
 * shared delete layout and wires that dialog's two buttons to the image confirm and cancel
 * handlers.
 */
package app.recorder.ui;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;

import com.ixteren.screenrecorder.R;
import com.ixteren.screenrecorder.activity.ImageActivity;

public class ImageDeleteClickListener implements View.OnClickListener {
    public final ImageActivity activity;

    public ImageDeleteClickListener(ImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_delete_item);
        dialog.setCanceledOnTouchOutside(false);
        // A transparent window background means only the layout's own content is drawn, not the
        // default dialog background.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        Button deleteItem = dialog.findViewById(R.id.dialog_delete);
        Button deleteCancel = dialog.findViewById(R.id.dialaog_cancel);

        // Both handlers get this dialog so either button can dismiss it, and the confirm handler
        // also gets the activity so it can reach the image list.
        deleteItem.setOnClickListener(new ImageDeleteConfirmListener(activity, dialog));
        deleteCancel.setOnClickListener(new ImageDeleteCancelListener(activity, dialog));
    }
}
