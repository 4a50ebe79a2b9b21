/*
 * Robolectric tests for ShowPhotoActivity, the pager that shows photos and videos either from the
 * camera's files (reached through PreviewActivity and FileDevActivity) or from the local album
 * grid in ConnectMainFragmentActivity. Every route ends with a tap on a grid item, and the viewer
 * is taken from the activity that item starts. The helpers locate the pager's current page, poll
 * conditions while draining the main looper, and send synthetic touches. The tests check the title
 * and "n / total" text, the width of the bitmap shown, the Intent the play button starts, how taps
 * toggle the bars in landscape, and where Back and the player's result codes lead. Item names and
 * URLs are read from the static ShowPhotoActivity.gListFile, which the viewer must have filled
 * first.
 */
package com.mimevex.dv2.view.file;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.mimevex.dv2.R;
import com.mimevex.dv2.TestApp;
import com.mimevex.dv2.view.connect.ConnectMainFragmentActivity;
import com.mimevex.dv2.view.preview.PreviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The viewer, reached from the device file list and from the local album. */
@RunWith(RobolectricTestRunner.class)
public class ShowPhotoActivityTest {

    /** Runs the main looper until the condition holds, letting worker threads post their results. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // This allows at most 250 rounds of 20 ms, about 5 s of real time. The real sleep lets
        // worker threads finish, and idling the main looper then runs whatever they posted to it.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The condition is checked once more here, so a timeout fails with "condition not met"
        // rather than falling through.
        assertTrue("condition not met", done.getAsBoolean());
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The page the pager shows now (pages are tagged with their position). */
    static View page(Activity viewer) {
        // A ViewPager can keep neighbouring pages as children, so child order does not follow page
        // positions; each child is matched by its tag.
        ViewPager pager = viewer.findViewById(R.id.hackview);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            // The tag is compared with the boxed Integer from getCurrentItem, so each child's
            // video_tag must carry an Integer tag. A child with a null tag would throw
            // NullPointerException here.
            if (child.findViewById(R.id.video_tag).getTag().equals(pager.getCurrentItem())) return child;
        }
        // This is reached when no child matches yet, for example before the adapter has laid out
        // its pages.
        throw new AssertionError("no current page");
    }

    /** Connects, opens the device files (the video made newest when asked) and taps the item. */
    static ShowPhotoActivity fromDevice(boolean video, int position) throws Exception {
        PreviewActivity preview = TestApp.connect();
        if (video) {
            // The file is created inside the card folder that TestApp.card() returns.
            File mp4 = new File(TestApp.card(), "20260102_100000.MP4");
            // The modified time is set 60 s in the future, so this file is newer than the others
            // and is the one the video tests open at position 0.
            mp4.setLastModified(System.currentTimeMillis() + 60000);
            // The retriever shadow is given a 320x240 frame at time 1 for this path, so extracting
            // a video frame returns a bitmap instead of nothing.
            ShadowMediaMetadataRetriever.addFrame(mp4.getAbsolutePath(), 1, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        }
        preview.findViewById(R.id.btn_gofile).performClick();
        FileDevActivity files = TestApp.next(preview, FileDevActivity.class);
        // Gives the file list 1500 ms to load before an item is tapped.
        TestApp.idle(1500);
        ((GridView) files.findViewById(R.id.gv_file)).performItemClick(null, position, position);
        return TestApp.next(files, ShowPhotoActivity.class);
    }

    static String name(int index) throws Exception {
        // The static list is valid only after a viewer has opened and filled it.
        return ShowPhotoActivity.gListFile.getJSONObject(index).getString("name");
    }

    /** The video's page once its thumbnail shows: the play button is up. */
    static View videoPage(ShowPhotoActivity viewer) throws Exception {
        // The page's play button becomes visible once the thumbnail is in place, so waiting for it
        // also waits for the bitmap.
        await(() -> page(viewer).findViewById(R.id.video_tag).getVisibility() == View.VISIBLE);
        return page(viewer);
    }

    static int shownWidth(View page) {
        // This throws ClassCastException if the image holds some other kind of drawable, and
        // NullPointerException if it holds none.
        return ((BitmapDrawable) ((ImageView) page.findViewById(R.id.image)).getDrawable()).getBitmap().getWidth();
    }

    /** A finger down and up at the given point of the view, then the double-tap wait. */
    static void tap(View view, float x, float y) {
        // Both events share the down time t, and the up event comes 50 ms later, which keeps the
        // gesture a short tap rather than a long press.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // 500 ms is longer than Android's default 300 ms double-tap timeout, so a handler that
        // waits to rule out a second tap has fired by the time this returns.
        TestApp.idle(500);
    }

    static void assertNext(Activity from, Class<?> expected) {
        // Robolectric's getNextStartedActivity removes the Intent it returns, so consecutive calls
        // check consecutive launches. A null result fails here with a NullPointerException.
        assertEquals(expected.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    static void tap(View view) {
        tap(view, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    @Test
    public void deviceFileOpensOnTappedItemAndPages() throws Exception {
        // Opens the second of the two device files.
        ShowPhotoActivity viewer = fromDevice(false, 1);
        assertEquals(name(1), text(viewer, R.id.photoname));
        // The index text counts from 1, so position 1 of 2 items reads "2 / 2".
        assertEquals("2 / 2", text(viewer, R.id.indextxt));
        await(() -> shownWidth(page(viewer)) == 320);
        ((ViewPager) viewer.findViewById(R.id.hackview)).setCurrentItem(0);
        assertEquals(name(0), text(viewer, R.id.photoname));
        assertEquals("1 / 2", text(viewer, R.id.indextxt));
    }

    @Test
    public void albumFileOpensOnTappedItemAndBackJustCloses() throws Exception {
        // The album reads its files from the "media" folder under the app's external cache
        // directory.
        File media = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "media");
        media.mkdirs();
        for (String n : new String[]{"20260101_120000.JPG", "20260101_120500.JPG"}) {
            // Files.copy throws if the target already exists, so this relies on each test starting
            // with an empty cache folder.
            Files.copy(new File("stubs/samples", n).toPath(), new File(media, n).toPath());
        }
        ConnectMainFragmentActivity main = TestApp.start();
        main.findViewById(R.id.cnt_btn_file).performClick();
        TestApp.idle(1500);
        ((GridView) main.findViewById(R.id.gv_file)).performItemClick(null, 1, 1);
        ShowPhotoActivity viewer = TestApp.next(main, ShowPhotoActivity.class);
        assertEquals(name(1), text(viewer, R.id.photoname));
        assertEquals("2 / 2", text(viewer, R.id.indextxt));
        await(() -> shownWidth(page(viewer)) == 320);
        // A null KeyEvent is passed, so the Back handling must not read the event.
        viewer.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertTrue(viewer.isFinishing());
        // The album viewer only finishes, whereas the device viewer starts FileDevActivity on Back
        // (see the landscape test).
        assertNull(shadowOf(viewer).getNextStartedActivity());
    }

    @Test
    public void videoShowsItsThumbnailThenPlayButtonOpensPlayer() throws Exception {
        ShowPhotoActivity viewer = fromDevice(true, 0);
        View page = videoPage(viewer);
        // The page shows a 640-wide bitmap even though the registered frame is 320 wide.
        assertEquals(640, shownWidth(page));
        page.findViewById(R.id.video_tag).performClick();
        Intent play = shadowOf(viewer).getNextStartedActivity();
        assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());
        // The player receives the list entry's "url" under the "video_path" extra.
        assertEquals(ShowPhotoActivity.gListFile.getJSONObject(0).getString("url"), play.getStringExtra("video_path"));
    }

    @Test
    public void landscapeTapTogglesBarsAndBackAndPlayerResultsRoute() throws Exception {
        ShowPhotoActivity viewer = fromDevice(true, 0);
        View top = viewer.findViewById(R.id.top), bottom = viewer.findViewById(R.id.bottom);
        View image = videoPage(viewer).findViewById(R.id.image);
        // In portrait, a tap on the image leaves the top bar visible.
        tap(image);
        assertEquals(View.VISIBLE, top.getVisibility());
        Configuration land = new Configuration(viewer.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Switching to landscape hides the top bar.
        viewer.onConfigurationChanged(land);
        assertEquals(View.GONE, top.getVisibility());
        // In landscape, taps toggle both bars: the first tap shows them and the next tap hides
        // them.
        tap(image);
        assertEquals(View.VISIBLE, top.getVisibility());
        assertEquals(View.VISIBLE, bottom.getVisibility());
        tap(image);
        assertEquals(View.GONE, bottom.getVisibility());

        page(viewer).findViewById(R.id.video_tag).performClick();
        // The player's Intent is kept, because receiveResult needs it to route the fake results
        // back to this request.
        Intent play = shadowOf(viewer).getNextStartedActivity();
        viewer.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        // Back from a device viewer starts FileDevActivity.
        assertNext(viewer, FileDevActivity.class);
        // The lost-connection result code sends the viewer to ConnectMainFragmentActivity.
        shadowOf(viewer).receiveResult(play, PlayVideoActivity.RESULT_CODE_PLAY_VIDEO_LOST_CNT, null);
        assertNext(viewer, ConnectMainFragmentActivity.class);
        // The folder's files are deleted first, because File.delete does not remove a directory
        // that still has entries.
        for (File f : TestApp.card().listFiles()) f.delete();
        TestApp.card().delete();
        shadowOf(viewer).receiveResult(play, PlayVideoActivity.RESULT_CODE_PLAY_VIDEO_CARD_REMOVE, null);
        // Lets the handling of the card-removed result run, so PreviewActivity is started and the
        // card toast is shown.
        TestApp.idle(10);
        assertNext(viewer, PreviewActivity.class);
        assertEquals(viewer.getString(R.string.tfcard_pluginout), ShadowToast.getTextOfLatestToast());
    }
}
