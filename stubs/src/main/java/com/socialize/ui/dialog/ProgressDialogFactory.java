// Stand-in for the Socialize SDK's progress-dialog helper: create(Context) builds a plain progress dialog; the
// caller shows it.
package com.socialize.ui.dialog;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressDialogFactory {
    public static ProgressDialog create(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage("Please wait...");
        return dialog;
    }
}
