/*
 * Click handler for the main screen's delete button. It shows the shared delete confirm dialog,
 * which an outside touch cannot dismiss, and hands the dialog to the main confirm and cancel
 * handlers.
 */
package app.recorder.ui;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;

import com.ixteren.screenrecorder.R;
import com.ixteren.screenrecorder.activity.MainActivity;

public class MainDeleteClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public MainDeleteClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_delete_item);
        dialog.setCanceledOnTouchOutside(false);
        // A transparent window background means only the layout's content is drawn, not the
        // default dialog background.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        Button deleteItem = dialog.findViewById(R.id.dialog_delete);
        Button deleteCancel = dialog.findViewById(R.id.dialaog_cancel);

        deleteItem.setOnClickListener(new MainDeleteConfirmListener(activity, dialog));
        deleteCancel.setOnClickListener(new MainDeleteCancelListener(activity, dialog));
    }
}
