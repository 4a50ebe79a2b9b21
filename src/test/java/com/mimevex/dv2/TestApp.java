package com.mimevex.dv2;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.mimevex.dv2.view.connect.ConnectMainFragmentActivity;
import com.mimevex.dv2.view.preview.PreviewActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as a user would, from its start: fills the stand-in camera's card, starts the
 * launcher activity, connects, and follows the activities the app itself starts.
 */
public final class TestApp {
    /**
     * Static helpers only.
     */
    private TestApp() {
    }

    /** The stand-in camera's card; the camera is in range while it exists. */
    public static File card() {
        // Not created here; a test that never calls fillCard runs with no camera in range.
        return new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "camera");
    }

    /** Puts the sample photos and video of stubs/samples on the card. */
    public static File fillCard() throws IOException {
        File card = card();
        card.mkdirs();
        // listFiles is null when stubs/samples is missing from the working directory;
        // REPLACE_EXISTING keeps repeated calls working.
        for (File sample : new File("stubs/samples").listFiles()) {
            Files.copy(sample.toPath(), new File(card, sample.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return card;
    }

    public static ConnectMainFragmentActivity start() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The intent carries the manifest's launcher component, but the activity built is always
        // ConnectMainFragmentActivity.
        launcher.setClassName(app, app.getPackageManager().queryIntentActivities(launcher, 0).get(0).activityInfo.name);
        return Robolectric.buildActivity(ConnectMainFragmentActivity.class, launcher).setup().get();
    }

    /** Runs the main looper's tasks due within the given milliseconds. */
    public static void idle(long millis) {
        // idleFor moves the looper clock forward, so delayed posts fire without waiting in real
        // time; work on other threads is not waited for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts the activity that the given one asked for last, as the system would. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        // getNextStartedActivity removes the intent it returns, so a second call sees the
        // following start, or null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // Built from the same intent, so the new activity gets the extras the app put there.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** From the start with the card filled: taps connect and follows the app to the preview. */
    public static PreviewActivity connect() throws IOException {
        fillCard();
        ConnectMainFragmentActivity main = start();
        main.findViewById(R.id.btn_connect).performClick();
        // 2500 ms covers the connect path; LinkFragmentTest sees the preview started after 1900 +
        // 200 ms.
        idle(2500);
        return next(main, PreviewActivity.class);
    }
}
