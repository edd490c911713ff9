package com.cyteRa.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cyteRa.widgets.ResizableImageView;

import java.io.File;

/**
 * Shows one saved cake image from the pager's path list,
 * loading the bitmap through the activity's LRU cache.
 */
public final class CakesFragment extends Fragment
{
    /**
     * Index into the static CakePagerAdapter.cakePaths list. newInstance passes it as an argument,
     * which a fragment restored after rotation gets back.
     */
    private int position;

    public static CakesFragment newInstance(int pos)
    {
        CakesFragment f = new CakesFragment();
        Bundle args = new Bundle();
        args.putInt("position", pos);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        position = getArguments().getInt("position");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Reads the adapter's static list, so position must be below its size. A null or empty
        // list leaves the view without an image.
        String path = (CakePagerAdapter.cakePaths != null && CakePagerAdapter.cakePaths.size() > 0)
                ? CakePagerAdapter.cakePaths.get(position)
                : null;

        // Obtain the hosting Activity
        SavedCakesActivity act = (SavedCakesActivity) getActivity();

        // Create the image view
        ResizableImageView iv = new ResizableImageView(act);

        // Bitmap loading through the LRU cache
        if (path != null)
        {
            // 1) Try cache
            Bitmap b = act.getBitmapCache().getBitmap(path);

            // 2) Cache miss -> load from file and cache it
            if (b == null)
            {
                // A missing or undecodable file leaves b null, so setImageBitmap(null) shows
                // nothing. Nothing is cached then, so the next view of this page tries the file
                // again.
                File f = new File(path);
                if (f.exists())
                {
                    b = BitmapFactory.decodeFile(f.getAbsolutePath());
                    if (b != null)
                        act.getBitmapCache().putBitmap(path, b);
                }
            }

            // 3) Apply the bitmap
            iv.setImageBitmap(b);
        }

        // Wrapper that centers the image
        LinearLayout wrapper = new LinearLayout(getActivity());
        // The wrapper fills the page and centres the image. The image spans the full width and
        // takes its own height.
        wrapper.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        wrapper.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        iv.setLayoutParams(lp);

        wrapper.addView(iv);
        return wrapper;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }
}
