/*
 * Runs SavedCakesActivity under Robolectric against PNG files written to the app's external files
 * dir plus GameConfig.basePath, where the game saves its screenshots. open builds the activity
 * with gameType ANDROID and drains the main looper, so work posted to the main thread has run
 * before the checks. The tests cover paging and sharing, deleting with the pager adjusting,
 * recreation restoring the page and its picture, and the empty state.
 */
package com.cyteRa.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import com.cyteRa.AppResources;
import com.cyteRa.core.GameConfig;
import com.cyteRa.enums.GameType;
import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SavedCakesActivityTest {

    /**
     * setup runs create, start and resume; idle then runs whatever those posted to the main
     * looper.
     */
    private SavedCakesActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SavedCakesActivity.class).putExtra("gameType", GameType.ANDROID);
        SavedCakesActivity a = Robolectric.buildActivity(SavedCakesActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** The gallery pages through the screenshots in the folder the game writes; share sends the shown one; delete (yes) removes file and page. */
    @Test
    public void showsSharesAndDeletesSavedDonuts() throws Exception {
        // The same folder the gallery lists: external files dir followed by GameConfig.basePath.
        File folder = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null) + GameConfig.basePath);
        folder.mkdirs();
        File[] files = {new File(folder, "a.png"), new File(folder, "b.png"), new File(folder, "c.png")};
        // Three tiny valid PNGs give three pages.
        for (File f : files) ImageIO.write(new BufferedImage(4, 2, BufferedImage.TYPE_INT_ARGB), "png", f);

        SavedCakesActivity a = open();
        ViewPager pager = a.findViewById(AppResources.Ids.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(View.GONE, a.findViewById(AppResources.Ids.empty_text).getVisibility());
        // Only the page shown first, index 0, is checked as loaded into the activity's bitmap
        // cache.
        assertNotNull(a.getBitmapCache().getBitmap(CakePagerAdapter.cakePaths.get(0))); // the shown page's picture was loaded

        pager.setCurrentItem(2);
        String last = CakePagerAdapter.cakePaths.get(2);
        a.findViewById(AppResources.Ids.share_button).performClick();
        // The started activity is a chooser carrying the ACTION_SEND intent under EXTRA_INTENT.
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(new File(last)), send.getParcelableExtra(Intent.EXTRA_STREAM));

        a.findViewById(AppResources.Ids.delete_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs work the yes button posted before the file and the pager are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(last).exists());
        // With the last of three pages deleted, two remain and both currentPage and the pager move
        // to index 1, the new last page.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, a.currentPage);
        assertEquals(1, pager.getCurrentItem());
    }

    /** After the activity is recreated (rotation, process restart), the restored pages show their own pictures. */
    @Test
    public void recreatedGalleryShowsEachPagesOwnPicture() throws Exception {
        File folder = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null) + GameConfig.basePath);
        folder.mkdirs();
        for (String name : new String[]{"a.png", "b.png", "c.png"}) ImageIO.write(new BufferedImage(4, 2, BufferedImage.TYPE_INT_ARGB), "png", new File(folder, name));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SavedCakesActivity.class).putExtra("gameType", GameType.ANDROID);
        // The page is changed before any idle, so the recreated activity must restore index 2 from
        // saved state.
        ActivityController<SavedCakesActivity> controller = Robolectric.buildActivity(SavedCakesActivity.class, intent).setup();
        ((ViewPager) controller.get().findViewById(AppResources.Ids.pager)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();

        // recreate destroys the activity and builds a new one with the saved instance state.
        SavedCakesActivity a = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ((ViewPager) a.findViewById(AppResources.Ids.pager)).getCurrentItem());
        // The picture in the cache is the one for path index 2, not for the page first shown.
        assertNotNull(a.getBitmapCache().getBitmap(CakePagerAdapter.cakePaths.get(2)));
    }

    @Test
    public void emptyFolderShowsTheEmptyText() {
        // No file is written here, so the gallery has no pictures to list.
        SavedCakesActivity a = open();
        assertEquals(View.VISIBLE, a.findViewById(AppResources.Ids.empty_text).getVisibility());
        assertEquals(View.GONE, a.findViewById(AppResources.Ids.delete_button).getVisibility());
        assertEquals(View.GONE, a.findViewById(AppResources.Ids.share_button).getVisibility());
    }
}
