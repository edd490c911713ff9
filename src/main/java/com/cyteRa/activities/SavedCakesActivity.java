/*
 * onCreate runs bindViews, initialize and setupPager in that order: the button handlers need the
 * views, setupPager needs the path list from initialize, and the fragments the pager builds ask
 * this activity for its bitmap cache. The page indicator's listener keeps currentPage in step with
 * swipes, and both delete and share index cakePaths with it. The list object handed to
 * CakePagerAdapter is this activity's own, so removing an entry here changes what the fragments
 * read.
 */
package com.cyteRa.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyteRa.AppResources;
import com.cyteRa.MainActivity;
import com.cyteRa.core.GameConfig;
import com.cyteRa.enums.GameType;
import com.cyteRa.utils.BitmapLruCache;
import com.cyteRa.utils.ShareUtils;
import com.socialize.Socialize;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen pager over the image files found under GameConfig.basePath in the app's external files
 * folder, where the game's screenshots are written.
 * Delete and share act on the page now shown.
 */
public class SavedCakesActivity extends FragmentActivity {

    private TextView emptyText;
    private ViewPager viewPager;
    private ImageView closeButton;
    private ImageView deleteButton;
    private ImageView shareButton;


    private GameType gameType;
    /**
     * Index of the page on screen, set from onPageSelected and after a delete, and read by delete
     * and share.
     */
    public int currentPage = 0;
    private CakePagerAdapter pagerAdapter;
    private PageIndicator pageIndicator;
    private List<String> cakePaths;



    // LRU for Bitmap cache
    private BitmapLruCache bitmapCache;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // gameType comes from the "gameType" serializable extra and stays null when the intent
        // carries no extras.
        if(getIntent()!=null && getIntent().getExtras()!=null)
            gameType = (GameType) getIntent().getSerializableExtra("gameType");

        // Socialize lifecycle calls, here and in onPause, onResume and onDestroy, run only when
        // MainActivity.getSocializeEnabled is set.
        if(MainActivity.getSocializeEnabled)
            Socialize.onCreate(this, savedInstanceState);

        // The no-title feature must be requested before setContentView, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(AppResources.Layouts.saved_cakes);

        bindViews();
        initialize();
        setupPager();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(MainActivity.getSocializeEnabled)
            Socialize.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(MainActivity.getSocializeEnabled)
            Socialize.onResume(this);
    }

    @Override
    public void onDestroy() {
        if(MainActivity.getSocializeEnabled)
            Socialize.onDestroy(this);
        // After the superclass call, the cached bitmaps are evicted and the path list emptied;
        // that list is also the one the adapter's static field points to.
        super.onDestroy();

        // Ferme le cache de Bitmap
		bitmapCache.evictAll();
		bitmapCache = null;

        // Vide la liste du pager
        if (CakePagerAdapter.cakePaths != null)
            CakePagerAdapter.cakePaths.clear();

        System.gc();
    }


	private void bindViews() {
        this.viewPager = (ViewPager) findViewById(AppResources.Ids.pager);
        this.pageIndicator = (CirclePageIndicator) findViewById(AppResources.Ids.indicator);
        this.emptyText = (TextView) findViewById(AppResources.Ids.empty_text);
        this.closeButton = (ImageView) findViewById(AppResources.Ids.close_button);
        this.deleteButton = (ImageView) findViewById(AppResources.Ids.delete_button);
        this.shareButton = (ImageView) findViewById(AppResources.Ids.share_button);

        closeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
				SavedCakesActivity.this.finish();
			}
		});

        deleteButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Nothing to delete when the folder held no images or every one has been removed.
                if (cakePaths == null || cakePaths.size() == 0) return;

                AlertDialog.Builder alert = new AlertDialog.Builder(SavedCakesActivity.this);
				alert.setMessage(SavedCakesActivity.this.getString(AppResources.StringIds.delete_confirmation))
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
                            // The file is deleted first, then its path is removed at the same
                            // index; the entry leaves the list whatever File.delete returns.
                            String pathToDelete = cakePaths.get(currentPage);
							new File(pathToDelete).delete();

                            viewPager.removeAllViews();
                            cakePaths.remove(currentPage);
                            // The flag goes on the adapter still attached. setupPager then builds
                            // a new adapter over the shorter list, or, if the list is now empty,
                            // shows the empty text and hides delete and share.
                            pagerAdapter.notifyPending = true;

                            setupPager();

                            pagerAdapter.notifyDataSetChanged();
                            pageIndicator.notifyDataSetChanged();

			                if(cakePaths.size() > 0) {
                                // Steps back one page to stay in range: with 3 images on page 2,
                                // deleting leaves 2 and shows page 1; on page 0 it stays 0.
                                currentPage = Math.max(0, currentPage - 1);
                                viewPager.setCurrentItem(currentPage);
                                pageIndicator.setCurrentItem(currentPage);
                            }
			                else
			                    currentPage = 0;
                        }
                        catch(Exception e) {}
                    }
				})
				.setNegativeButton(SavedCakesActivity.this.getString(android.R.string.no), new DialogInterface.OnClickListener()
                {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.show();
			}
		});

        shareButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                shareCurrentCake();
            }
        });
	}


	private void initialize()
	{
        loadCakePaths();
		bitmapCache = new BitmapLruCache();
	}

    private void setupPager()
    {
        // With a missing or empty list no adapter is built, the empty message shows, delete and
        // share are hidden, and pagerAdapter keeps any earlier adapter.
        if(cakePaths == null || cakePaths.size() <= 0)
        {
            emptyText.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
            return;
        }

        pagerAdapter = new CakePagerAdapter(getSupportFragmentManager(), cakePaths);
        viewPager.setAdapter(pagerAdapter);
        pageIndicator.setViewPager(viewPager);
        // The indicator passes page changes on to this listener once it is bound to the pager, so
        // currentPage follows swipes.
        pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {}

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
        });
    }

	private void loadCakePaths() {
        cakePaths = new ArrayList<String>();
		try {
            // basePath is appended to the external files folder as a plain string, with no
            // separator added; if that folder is missing the list stays empty.
            String path = getExternalFilesDir(null).toString() + GameConfig.basePath;
			File folder = new File(path);
			if(folder.exists()) {
				// Only plain files are kept, in the order listFiles returns them. Any exception,
				// such as a null from getExternalFilesDir or listFiles, ends the scan and keeps
				// whatever was added.
				File files[] = folder.listFiles();
				for (File file : files) {
					if (file.isFile()) {
                        cakePaths.add(file.getAbsolutePath());
                    }
				}
			}
		}
		catch (Exception e) {}
	}

	/**
	 * Returns null once onDestroy has run.
	 */
	public BitmapLruCache getBitmapCache() {
		return bitmapCache;
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back finishes the activity, and the event still goes on to the superclass handler.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            finish();
        return super.onKeyDown(keyCode, event);
    }

    public void shareCurrentCake()
    {
        if (cakePaths == null || cakePaths.size() == 0)
        {
            Toast.makeText(this, getString(AppResources.StringIds.no_saved_cakes), Toast.LENGTH_SHORT).show();
            return;
        }

        // Shares the file at currentPage through ShareUtils; with no paths a toast shows instead.
        String currentPath = cakePaths.get(currentPage);
        ShareUtils.shareImage(this, currentPath);
    }
}
