/*
 * Holds the state that each poster shares and a common error path that dismisses the dialog, logs
 * the stack trace and shows a short toast.
 */
package com.cyteRa.social;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;

public abstract class SocialPoster {
  protected Dialog dialog;
  protected String message;
  protected String imagePath;

  protected Activity activity;

  public SocialPoster(Activity activity) {
    this.activity = activity;
  }

  protected void handleError(Exception e) {
    if (dialog != null) {
      dialog.dismiss();
    }

    // The trace is printed into memory and flushed first, since PrintWriter buffers, so the whole
    // trace lands in one log entry.
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    PrintWriter wr = new PrintWriter(out);
    e.printStackTrace(wr);
    wr.flush();
    Log.e("POSTING ERROR", new String(out.toByteArray()));

    showToast("Something goes wrong");
  }

  private void showToast(String message) {
    if (activity != null && !TextUtils.isEmpty(message)) {
      Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }
  }
}
