// Stand-in for the Socialize SDK's progress-dialog helper (obfuscated name com.lorlanix.ui.c.d, kept as the code
// calls it): a(Context) builds a plain progress dialog; the caller shows it.
package com.lorlanix.ui.c;

import android.app.ProgressDialog;
import android.content.Context;

public class d {
    public static ProgressDialog a(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage("Please wait...");
        return dialog;
    }
}
