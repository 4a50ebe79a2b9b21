/*
 * Robolectric test that copies the sample files into the app's external files "camera" folder and
 * then launches whichever activity the manifest marks as the launcher. It renders the decor view
 * into an ARGB bitmap written as a PNG, then walks the view tree and prints every visible,
 * non-empty text.
 */
package com.mimevex.dv2;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a launcher would (README's start command): the stand-in camera's card is filled
 * from stubs/samples, the LAUNCHER activity of the manifest is started, a picture of its first
 * screen is saved as target/start.png and the texts on it are printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File card = new File(app.getExternalFilesDir(null), "camera");
        card.mkdirs();
        // The path is relative, so it resolves against the working directory; if stubs/samples is
        // absent, listFiles() returns null and the loop throws NullPointerException.
        for (File sample : new File("stubs/samples").listFiles()) {
            // REPLACE_EXISTING lets the copy succeed when a file of that name is already on the
            // card.
            Files.copy(sample.toPath(), new File(card, sample.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Takes the first resolved activity; if none declares the launcher category, get(0) throws
        // IndexOutOfBoundsException.
        ActivityInfo info = app.getPackageManager().queryIntentActivities(launcher, 0).get(0).activityInfo;
        // Makes the intent explicit, so the started activity receives an intent naming the
        // resolved class.
        launcher.setClassName(info.packageName, info.name);
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // the window is laid out before drawing.
        Activity activity = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), launcher).setup().get();
        // Runs main-looper tasks already queued during startup, so anything posted there is
        // applied before the screen is captured.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        // createBitmap throws IllegalArgumentException for a zero width or height, which is why
        // the view must be laid out by now.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The quality value of 100 has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("started " + info.name + ", screen saved to " + png.getAbsolutePath());
        printTexts(root);
    }

    private static void printTexts(View view) {
        // Returns early for a view that is not shown or is fully clipped, so its whole subtree is
        // skipped as well.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
