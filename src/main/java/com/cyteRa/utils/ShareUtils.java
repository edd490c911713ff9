/*
 * Both methods build an ACTION_SEND intent carrying one extra and start a chooser with no title
 * from the given activity.
 */
package com.cyteRa.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Hands a text or a saved picture to another app through the system's ACTION_SEND chooser.
 */
public class ShareUtils {

    public static void share(Activity activity, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, null));
    }

    public static void shareImage(Activity activity, String path) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        // The file is passed as a file URI of the path and declared PNG whatever it holds.
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
