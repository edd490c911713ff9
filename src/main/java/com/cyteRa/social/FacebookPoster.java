/*
 * Starts a Facebook share through Socialize. post stores the text and image path, then login
 * either signs in with default permissions or, when already signed in, asks for publish and page
 * permissions. Errors reported by Socialize go to handleError. Exceptions thrown during the call
 * dismiss any dialog and show a share-error toast.
 */
package com.cyteRa.social;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.cyteRa.AppResources;
import com.socialize.error.SocializeException;
import com.socialize.listener.SocializeListener;
import com.socialize.networks.facebook.FacebookLogin;
import com.socialize.networks.facebook.FacebookPermissions;
import com.socialize.ui.dialog.ProgressDialogFactory;

public class FacebookPoster extends SocialPoster {
    private boolean publishRequested = false;

    public FacebookPoster(Activity activity) {
        super(activity);
    }

    public void post(String message, String imagePath) {
        this.message = message;
        this.imagePath = imagePath;//path to image

        try {
            login();
        } catch (Exception e) {
            // The dialog is checked because the exception may come before login created it.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            // The toast has its own guard so that a failure to show it still lets the error be
            // logged.
            try {
                Toast.makeText(this.activity,
                        this.activity.getString(AppResources.StringIds.shareError),
                        Toast.LENGTH_SHORT).show();
            } catch (Exception ex) {

            }
            Log.e("Facebook Error: ", e.toString());
        }
    }

    public void postWithPublish(String message, String imagePath) {
        this.message = message;
        this.imagePath = imagePath;//path to image
        // Apart from this flag, the flow is the same as post.
        this.publishRequested = true;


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
            Log.e("Facebook Error: ", e.toString());
        }
    }

    public void login() {
        // A new dialog is made for each login, replacing the reference that handleError and the
        // catch blocks dismiss.
        dialog = ProgressDialogFactory.create(activity);
        // When a session already exists, the login screen is skipped and the flow goes straight to
        // the permission request.
        if (!FacebookLogin.isLoggedIn(activity, FacebookPermissions.DEFAULT)) {
            FacebookLogin.login(activity, new SocializeListener() {
                @Override
                public void onError(SocializeException e) {
                    handleError(e);
                }
            }, FacebookPermissions.DEFAULT);
        } else {
            requestPermissions();
        }
    }

    private void requestPermissions() {
        FacebookLogin.requestPermissions(activity, new SocializeListener() {
            @Override
            public void onError(SocializeException e) {
                handleError(e);
            }
        }, getPermissions());
    }

    private String[] getPermissions() {
        return new String[]{"publish_stream",
                "publish_actions", "manage_pages"};

    }
}
