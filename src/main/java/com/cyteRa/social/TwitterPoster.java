package com.cyteRa.social;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.cyteRa.AppResources;
import com.lorlanix.error.SocializeException;
import com.lorlanix.i.e_2;

public class TwitterPoster extends SocialPoster {
    public TwitterPoster(Activity activity) {
        super(activity);
    }

    /**
     * Same flow as FacebookPoster.post, with no permission step.
     */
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

    /**
     * Assigns dialog first so that post's catch block and handleError can dismiss it; callback
     * errors go to handleError.
     */
    private void login() {
        this.dialog = com.lorlanix.ui.c.d.a(activity);

        com.lorlanix.k.b.a.a(activity, new e_2() {
            @Override
            public void a(SocializeException e) {
                handleError(e);
            }
        });
    }
}
