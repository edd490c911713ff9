/*
 * Runs the social posters on a Robolectric activity. Facebook and Twitter are checked on the path
 * where sign-in fails: the dialog closes, a toast shows and an error is logged. Google+ is checked
 * for the share intent it starts, and for the toast and log it produces when given no image path.
 */
package com.cyteRa.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import com.cyteRa.AppResources;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PostersTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** Sign-in never succeeds here: each poster's error path dismisses its dialog, logs the error and shows a toast. */
    @Test
    public void facebookAndTwitterSignInErrorsEndInToastAndLog() {
        // Both posters expose the shared SocialPoster dialog field, but post is called through
        // each subtype.
        SocialPoster[] posters = {new FacebookPoster(activity), new TwitterPoster(activity)};
        for (SocialPoster p : posters) {
            // Clearing the log each round makes get(0) read this poster's first "POSTING ERROR"
            // entry rather than the previous poster's.
            ShadowLog.clear();
            if (p instanceof FacebookPoster) ((FacebookPoster) p).post("hi", "/x.png");
            else ((TwitterPoster) p).post("hi", "/x.png");
            assertFalse(p.dialog.isShowing());
            assertEquals("Something goes wrong", ShadowToast.getTextOfLatestToast());
            assertTrue(ShadowLog.getLogsForTag("POSTING ERROR").get(0).msg.contains("sign-in is not available"));
        }
    }

    @Test
    public void googlePlusSharesTheImageOrReportsTheError() {
        // The file need not exist: only its path goes into the intent, as a file Uri.
        File image = new File(activity.getFilesDir(), "donut.png");
        new GooglePlusPoster(activity).post("my donut", image.getPath());
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("image/jpeg", sent.getType());
        assertEquals("my donut", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.fromFile(image), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("com.google.android.apps.plus", sent.getPackage());

        // A null path takes the error route, which shows the shareError toast and adds one log
        // entry under "Google Error: ".
        new GooglePlusPoster(activity).post("my donut", null);
        assertEquals(activity.getString(AppResources.StringIds.shareError), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowLog.getLogsForTag("Google Error: ").size());
    }
}
