/*
 * Shares through Socialize's Twitter login. post stores the text and image path and starts a login
 * with a progress dialog. Listener errors go to handleError. Thrown exceptions dismiss the dialog
 * and show a toast before being logged.
 */
package com.cyteRa.social;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.cyteRa.AppResources;
import com.socialize.error.SocializeException;
import com.socialize.listener.SocializeListener;
import com.socialize.networks.twitter.TwitterLogin;
import com.socialize.ui.dialog.ProgressDialogFactory;

public class TwitterPoster extends SocialPoster {
    public TwitterPoster(Activity activity) {
        super(activity);
    }

    public void post(String message, String imagePath) {
        this.message = message;
        this.imagePath = imagePath;
        try {
            login();
        } catch (Exception e) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            try {
                Toast.makeText(this.activity,
                        this.activity.getString(AppResources.StringIds.shareError),
                        Toast.LENGTH_SHORT).show();
            } catch (Exception ex) {

            }
            Log.e("Twitter Error: ", e.toString());
        }
    }

    private void login() {
        this.dialog = ProgressDialogFactory.create(activity);

        // Unlike the Facebook flow, login is requested every time, without checking for an
        // existing session or asking for extra permissions.
        TwitterLogin.login(activity, new SocializeListener() {
            @Override
            public void onError(SocializeException e) {
                handleError(e);
            }
        });
    }
}
