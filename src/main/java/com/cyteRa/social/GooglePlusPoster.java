/*
 * Shares text with an image through the Google+ app. post stores both values and builds a
 * PlusShare intent. Any exception, including one raised when no app can handle the intent, ends in
 * a share-error toast and a log entry.
 */
package com.cyteRa.social;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.cyteRa.AppResources;
import com.google.android.gms.plus.PlusShare;

import java.io.File;
import java.io.FileNotFoundException;

public class GooglePlusPoster extends SocialPoster {

    public GooglePlusPoster(Activity activity) {
        super(activity);
    }

    public void post(String text, String imagePath) {
        this.message = text;
        this.imagePath = imagePath;//path to image

        try {
            shareWithGooglePlus();
        } catch (Exception e) {
            try {
                Toast.makeText(this.activity,
                        this.activity.getString(AppResources.StringIds.shareError),
                        Toast.LENGTH_SHORT).show();
            } catch (Exception ex) {

            }
            Log.e("Google Error: ", e.toString());
        }
    }

    private void shareWithGooglePlus() throws FileNotFoundException {
        // The image is passed as a file URI built from imagePath and labelled image/jpeg, whatever
        // its real format.
        File imageFileToShare = new File(imagePath);
        PlusShare.Builder shareBuilder = new PlusShare.Builder(this.activity);
        shareBuilder.setText(this.message).setType("image/jpeg")
                .setStream(Uri.fromFile(imageFileToShare)).getIntent()
                .setPackage("com.google.android.apps.plus");
        this.activity.startActivity(shareBuilder.getIntent());
    }
}
