/*
 * Starts each full-screen viewer (image, PDF, video) directly from an intent after running the
 * start activity. It checks what each one loads, how it reacts to touch, lifecycle and keys, and
 * that closing clears AppConfig.popupOpen and finishes it. The open helper sets popupOpen before
 * each launch so the flag's reset can be seen. The touch helper builds multi-pointer events for a
 * pinch, scale reads the zoom from the image matrix, and find searches the view tree. A custom
 * video shadow resets the playback position on stop, so any remembered position must come from the
 * viewer itself.
 */
package com.syralio.homeEasy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.VideoView;

import com.syralio.homeEasy.activity.StartActivity;
import com.syralio.homeEasy.widget.OnlineImage;
import com.syralio.homeEasy.widget.PdfView;
import com.syralio.homeEasy.widget.PopupVideoView;
import com.syralio.widget.TouchImageView;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVideoView;

import unnamed.AppConfig;

/** The viewers no page of the app opens yet: each is started with its intent, as a page would. */
@RunWith(RobolectricTestRunner.class)
public class ViewersTest {
    @Rule
    public StubServerRule stub = new StubServerRule();

    @Before
    public void startTheApp() {
        Robolectric.buildActivity(StartActivity.class).setup();
    }

    private static <T extends Activity> ActivityController<T> open(Class<T> viewer, String key, String value) {
        AppConfig.popupOpen = true;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), viewer).putExtra(key, value);
        return Robolectric.buildActivity(viewer, intent).setup();
    }

    private static float scale(TouchImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        // MSCALE_X is the matrix's horizontal scale factor, that is, the image's current zoom.
        return values[Matrix.MSCALE_X];
    }

    private static void touch(View view, int action, float... xs) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Pointer ids follow the index, so pointer 1 in a POINTER_DOWN action is the second x
            // given; every pointer sits at y = 100.
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 100;
        }
        long now = SystemClock.uptimeMillis();
        // The event carries xs.length pointers, no meta or button state, precision 1, and device,
        // edge flags, source and flags all 0; down time and event time are both now.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private static <T extends View> T find(View root, Class<T> type) {
        // Depth-first and pre-order: the root itself, then each child in turn; the first match
        // wins, and null means none.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theImageViewerShowsTheImageZoomableUpToThreeTimes() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "plan.png");
        // ImageIO on the JVM writes a real 400x300 black PNG into the app cache, for the viewer to
        // load through a file URL.
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", file);
        OnlineImage viewer = open(OnlineImage.class, "image_url", "file://" + file.getAbsolutePath()).get();
        TouchImageView view = find(viewer.getWindow().getDecorView(), TouchImageView.class);
        AppDriver.waitUntil("the image", () -> view.getDrawable() != null);
        assertEquals(view.getWidth(), view.getDrawable().getIntrinsicWidth());

        float fitted = scale(view);
        touch(view, MotionEvent.ACTION_DOWN, 100);
        // The second finger goes down as pointer index 1, encoded into the action with
        // ACTION_POINTER_INDEX_SHIFT, 200 pixels from the first.
        touch(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 300);
        // The fingers spread from 200 apart to 2200 apart (x from -900 to 1300), an eleven-fold
        // pinch, yet the zoom must stop at 3 times the fitted scale.
        for (int spread = 100; spread <= 1000; spread += 100) {
            touch(view, MotionEvent.ACTION_MOVE, 100 - spread, 300 + spread);
        }
        touch(view, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), -900, 1300);
        touch(view, MotionEvent.ACTION_UP, -900);
        assertEquals(3f, scale(view) / fitted, 0.01f);

        viewer.findViewById(1700).performClick();
        assertFalse(AppConfig.popupOpen);
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void thePdfViewerLoadsThePathInItsEmbeddedViewerPage() {
        // The query string checks that the path keeps its own parameters when it is passed on as a
        // single url parameter.
        String path = stub.url() + "/manual.pdf?lang=en&page=2";
        PdfView viewer = open(PdfView.class, "path", path).get();
        WebView page = viewer.findViewById(1801);
        Uri loaded = Uri.parse(shadowOf(page).getLastLoadedUrl());
        // The loaded address is the public Google Drive viewer with embedded=true, and its url
        // parameter decodes back to the exact path.
        assertEquals("https://drive.google.com/viewerng/viewer", loaded.buildUpon().clearQuery().toString());
        assertEquals("true", loaded.getQueryParameter("embedded"));
        assertEquals(path, loaded.getQueryParameter("url"));

        viewer.findViewById(1800).performClick();
        assertFalse(AppConfig.popupOpen);
        assertTrue(viewer.isFinishing());
    }

    /** As on a device, stopping the playback releases the player, and its position reads 0. */
    @Implements(VideoView.class)
    public static class ReleasingVideoView extends ShadowVideoView {
        @Implementation
        @Override
        protected void stopPlayback() {
            super.stopPlayback();
            // Seeking to 0 after the stop means a viewer that did not store its own place would
            // read 0 when it resumes.
            super.seekTo(0);
        }
    }

    @Test
    @Config(shadows = ReleasingVideoView.class)
    public void theVideoViewerPlaysAfterLoadingAndKeepsItsPlaceWhenRecreated() {
        ActivityController<PopupVideoView> controller = open(PopupVideoView.class, "video_url", "tour");
        PopupVideoView viewer = controller.get();
        ShadowVideoView video = shadowOf(viewer.videoView);
        // A bare name like tour resolves to a raw resource in the app's own package.
        assertEquals("android.resource://" + viewer.getPackageName() + "/raw/tour", video.getVideoURIString());
        assertEquals(View.VISIBLE, viewer.loadingTextView.getVisibility());

        // Firing the prepared listener by hand marks the player ready: the loading text hides and
        // playback starts.
        video.getOnPreparedListener().onPrepared(new MediaPlayer());
        assertEquals(View.INVISIBLE, viewer.loadingTextView.getVisibility());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        viewer.videoView.seekTo(5000);
        // Back from another app, the video goes on where it stopped.
        controller.pause().stop().restart().start().resume();
        video.getOnPreparedListener().onPrepared(new MediaPlayer());
        assertEquals(5000, viewer.videoView.getCurrentPosition());
        // Recreation goes through saved state: the new activity holds playTime 5000, shows the
        // loading text again and seeks there when prepared.
        viewer = controller.recreate().get();
        assertEquals(5000, viewer.playTime);
        video = shadowOf(viewer.videoView);
        assertEquals(View.VISIBLE, viewer.loadingTextView.getVisibility());
        video.getOnPreparedListener().onPrepared(new MediaPlayer());
        assertEquals(5000, viewer.videoView.getCurrentPosition());

        // Reaching the end of the video closes the viewer and clears popupOpen.
        video.getOnCompletionListener().onCompletion(new MediaPlayer());
        assertFalse(AppConfig.popupOpen);
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void aVideoAtAnAddressPlaysFromThere() {
        String url = stub.url() + "/tour.mp4";
        PopupVideoView viewer = open(PopupVideoView.class, "video_url", url).get();
        // A full address is passed to the video view unchanged.
        assertEquals(url, shadowOf(viewer.videoView).getVideoURIString());
    }

    @Test
    public void eachViewerClosesOnBackAndTheVideoOnItsCloseButton() {
        Activity[] viewers = {
                open(OnlineImage.class, "image_url", "file:///nonexistent.png").get(),
                open(PdfView.class, "path", stub.url() + "/none.pdf").get(),
                open(PopupVideoView.class, "video_url", "tour").get() };
        for (Activity viewer : viewers) {
            // Volume keys are left to the system.
            assertFalse(viewer.getClass().getSimpleName(), viewer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
            // Reset for each viewer, since the previous viewer's back cleared the flag.
            AppConfig.popupOpen = true;
            viewer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertFalse(viewer.getClass().getSimpleName(), AppConfig.popupOpen);
            assertTrue(viewer.getClass().getSimpleName(), viewer.isFinishing());
        }
        PopupVideoView video = open(PopupVideoView.class, "video_url", "tour").get();
        // The video viewer's own view 1700 closes it as well.
        video.findViewById(1700).performClick();
        assertFalse(AppConfig.popupOpen);
        assertTrue(video.isFinishing());
    }
}
