package com.jalvitro.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

public class DialogHelper {
    /**
     * Only the most recently shown dialog is held; each showDialog call replaces the reference.
     */
    private AlertDialog dialog;

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * borderColor controls both back-key cancel and outside-touch cancel.
     */
    public void showDialog(Activity context, boolean borderColor, boolean show, int customLayoutId, int[] ids,
            View.OnClickListener listener) {
        View view = View.inflate(context, customLayoutId, null);
        dialog = new AlertDialog.Builder(context).create();
        dialog.setCanceledOnTouchOutside(borderColor);
        dialog.setCancelable(borderColor);
        if (show) {
            // Adding an EditText before show lets the dialog window accept the soft keyboard. Its
            // content is then replaced by the custom layout.
            dialog.setView(new EditText(context));
        }
        dialog.show();
        // setContentView has to come after show().
        dialog.getWindow().setContentView(view);
        for (int i = 0; i < ids.length; i++) {
            // Zero ids are skipped. Every other id must exist in the layout, or findViewById
            // returns null.
            if (ids[i] != 0) {
                View editTextView = view.findViewById(ids[i]);
                editTextView.setOnClickListener(listener);
            }
        }
    }
}
