/*
 * Drives the app from its launcher screen to MainActivity under Robolectric, and the other tests
 * call launch() to get there instead of repeating the hand-over. launch() grants permissions and
 * builds LoadingActivity. It then drains the main looper so the delayed start runs, and rebuilds
 * MainActivity from the intent that was recorded. start() renders the window into a bitmap and
 * walks the view tree to list what is on screen.
 */
package com.transsion.onekeytransfer;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start: `mvn -B test -Dtest=Launch` opens the launcher under Robolectric, follows it to
 * MainActivity, saves a screenshot to target/screenshots/MainActivity.png and prints the texts shown.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    /**
     * Builds LoadingActivity with the app's permissions granted, lets its delayed message run and
     * builds the MainActivity it starts.
     */
    static MainActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        // Without these grants MainActivity shows its permission dialog on resume, as
        // missingPermissionsShowTheDialogOnResume in MainActivityTest shows.
        Shadows.shadowOf(app).grantPermissions(BaseActivity.PERMISSIONS);
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // runToEndOfTasks also runs delayed messages, moving the looper clock forward; a plain
        // idle() would leave a delayed one pending, and no activity would be started.
        Shadows.shadowOf(Looper.getMainLooper()).runToEndOfTasks();
        Intent next = Shadows.shadowOf(loading).getNextStartedActivity();
        // Robolectric only records the start, so MainActivity is built here from that same intent,
        // which carries whatever extras LoadingActivity put in it.
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    @Test
    public void start() throws Exception {
        MainActivity main = launch();
        View decor = main.getWindow().getDecorView();
        // The decor view already has its size from setup(); ARGB_8888 keeps full colour for the
        // PNG.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/MainActivity.png");
        // mkdirs creates target/screenshots on the first run, before the stream opens a file
        // inside it.
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("MainActivity screenshot: " + file.getAbsolutePath());
        printTexts(decor);
    }

    /**
     * Depth-first walk that prints one line per visible view. A view with text prints as "id:
     * text"; otherwise one with a content description prints as "id [description]". Views without
     * an id print with an empty name.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            // Returning here skips the whole subtree, since a hidden parent hides its children
            // too.
            return;
        }
        String name = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        // A TextView with empty text falls through to the content-description branch.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(name + ": " + ((TextView) view).getText());
        } else if (view.getContentDescription() != null) {
            System.out.println(name + " [" + view.getContentDescription() + "]");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
