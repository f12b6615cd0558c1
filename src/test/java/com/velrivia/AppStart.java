/*
 * Starts the launcher activity under Robolectric with native graphics, prints the visible texts
 * and writes a PNG of the window. The helpers drain the app's background executor and the main
 * looper in turns, reset the app's static state for a fresh run, and walk the view tree.
 */
package com.velrivia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import unnamed.AppConfig;
import unnamed.AppEnvironment;
import unnamed.AppState;
import unnamed.BackgroundExecutor;
import unnamed.ModeTask;

/** The start: runs the launcher activity on the host, prints what its screen shows and saves it to target/screen.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /** Lets the app's background thread and the main looper finish their work. */
    public static void settle() throws Exception {
        // Six rounds alternate the two queues, so work one side posts to the other still gets run.
        for (int i = 0; i < 6; i++) {
            // Waiting on an empty task returns once the executor reaches it, which follows the
            // work submitted before it.
            BackgroundExecutor.executor.submit(() -> { }).get();
            // The paused main looper moves its clock 100 ms ahead and runs what is due, including
            // delayed posts.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** For tests: the state a new process starts with, the start-up not yet run. */
    public static void freshProcess() throws Exception {
        // The open descriptor is closed before its reference is cleared.
        if (AppConfig.descriptor != null) AppConfig.descriptor.close();
        AppEnvironment.appContext = RuntimeEnvironment.getApplication();
        // Replaces the start-up step with a new ModeTask(2), so it runs again as it does in a new
        // process.
        AppState.nextTask = new ModeTask(2);
        AppConfig.importedNodes.clear();
        AppConfig.selectedChain = new ArrayList<>();
        AppConfig.session = null;
        AppConfig.descriptor = null;
        AppConfig.sessionListeners.clear();
        AppConfig.geoDataPath = "";
    }

    /** The texts of the shown views, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A hidden view is skipped along with all its children.
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** Builds the activity that the manifest names for the intent. */
    public static Activity launch(Intent intent) throws Exception {
        // get(0) throws if no activity matches the intent.
        String name = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0).get(0).activityInfo.name;
        // setup drives the activity through create, start and resume, and settle then runs the
        // work this posts.
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
        settle();
        return activity;
    }

    @Test
    public void start() throws Exception {
        Activity entry = launch(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.velrivia.mconnect"));
        View screen = entry.getWindow().getDecorView();
        for (String text : texts(screen)) System.out.println(text);
        // The size comes from the laid-out decor view, so layout must have run before this line.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target directory must exist under the working directory, or opening the file throws.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
