/*
 * Drives ImageLoader end to end against a real HTTP server on a free local port. A generated 3x2
 * PNG is downloaded through an ImageRequestQueue with a BitmapDownloader, reported to the listener
 * and kept in an ImageCacheHolder, so the second request is answered from that cache; an unknown
 * path ends in an error. The listener appends every image or error to one list, so each request's
 * outcome is read by its index, and awaitResult pumps the Robolectric main looper until that list
 * grows.
 */
package com.socialize.ui.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.socialize.util.ImageCacheHolder;
import com.socialize.util.LoadedImage;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {
    /**
     * Holds images and exceptions in arrival order; indices 0, 1 and 2 match the three loadUrl
     * calls.
     */
    private final List<Object> results = new ArrayList<Object>();
    private final ImageLoadListener listener = new ImageLoadListener() {
        public void onImageLoaded(ImageRequest request, LoadedImage image) { results.add(image); }
        public void onImageError(ImageRequest request, Exception error) { results.add(error); }
    };

    /** A picture is fetched from a local HTTP server on the queue, delivered, cached and then served from the cache; a missing one fails. */
    @Test
    public void loadsFromUrlThenFromCacheAndReportsFailure() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_ARGB), "png", png);
        // Port 0 lets the system choose a free port, which is read back when the base URL is
        // built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Sends the PNG bytes with their exact length; any other path gets the server's default
        // 404, which the test expects the loader to report as FileNotFoundException.
        server.createContext("/donut.png", ex -> { ex.sendResponseHeaders(200, png.size()); ex.getResponseBody().write(png.toByteArray()); ex.close(); });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            ImageCacheHolder cache = new ImageCacheHolder(10);
            ImageLoader loader = new ImageLoader();
            loader.setCache(cache);
            loader.setRequestQueue(new ImageRequestQueue(new BitmapDownloader(), cache));

            loader.loadUrl(base + "/donut.png", 0, 0, listener);
            awaitResult();
            LoadedImage image = (LoadedImage) results.get(0);
            assertEquals(3, image.getBitmap().getWidth());
            assertEquals(2, image.getBitmap().getHeight());

            // No awaitResult here: the cached image must already be in the list when loadUrl
            // returns.
            loader.loadUrl(base + "/donut.png", 0, 0, listener); // cache hit: delivered at once
            assertSame(image, results.get(1));

            loader.loadUrl(base + "/missing.png", 0, 0, listener);
            awaitResult();
            assertTrue(results.get(2) instanceof FileNotFoundException);
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    /**
     * Polls up to 500 times at 10 ms, about 5 s, idling the main looper each time so that
     * callbacks posted to it run. On timeout it returns quietly, and the following results.get
     * then fails.
     */
    private void awaitResult() throws InterruptedException {
        int before = results.size();
        for (int i = 0; i < 500 && results.size() == before; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
