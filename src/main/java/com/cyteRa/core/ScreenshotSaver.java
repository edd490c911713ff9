/*
 * Encodes a Pixmap to PNG bytes with PngEncoder, writes them to external storage and returns the
 * absolute path, or null when an exception is caught. The pixmap is disposed on both paths, so
 * callers must not use it afterwards.
 */
package com.cyteRa.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ScreenshotSaver {
    public static String saveScreenshot(Pixmap pixmap, boolean shared) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd_HH-mm-ss");
        Calendar cal = Calendar.getInstance();
        FileHandle file;
        if (!shared) {
            // Names come from the current time to the second, so two saves within the same second
            // share one name and the later one replaces the earlier.
            file = Gdx.files.external(GameConfig.basePath + "/"
                    + dateFormat.format(cal.getTime()) + ".png");
        } else {
            // Shared captures always go to one fixed name, and write(false) overwrites rather than
            // appends, so each share replaces the last.
            file = Gdx.files.external(GameConfig.basePath
                    + "Sharing/share.png");
        }

        try {
            OutputStream out = file.write(false);

            try {
                out.write(PngEncoder.encode(pixmap));
            } finally {
                out.close();
            }

            // Reached only after the bytes are written and closed; a failure disposes it below.
            pixmap.dispose();

            return file.file().getAbsolutePath();
        } catch (GdxRuntimeException e) {

        } catch (FileNotFoundException e) {
        } catch (Exception e) {
            Gdx.app.log("ERROR", e.toString());
        }
        pixmap.dispose();
        return null;
    }
}
