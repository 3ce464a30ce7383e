/*
 * Drives the app through up to four screens as a device would: it builds the manifest's launch
 * activity and lets the main looper run until that activity starts another or about five seconds
 * pass. It then records the screen, taps its start button if it has one, and follows the next
 * started activity. show saves each screen as a PNG under native graphics and otherwise prints its
 * visible texts through printTexts.
 */
package com.fast.vpn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.free.superfast.vpn.proxy.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Android would (scripts/start.sh runs it): the application (TestApplication
 * binds the VPN service), the manifest's launcher activity and each activity the app starts; it runs the main
 * looper and taps "start" on the consent screen as a new user would. Each screen goes to
 * target/screens/ as a PNG under NATIVE graphics, or as its visible texts elsewhere.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Stops after four screens, or as soon as an activity starts nothing, since
        // getNextStartedActivity then gives null.
        for (int screen = 1; intent != null && screen <= 4; screen++) {
            // The intent's component names the class to build, and asSubclass fails at once if
            // that class is not an Activity.
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            // Up to 50 rounds of 100 ms, so about five seconds, ending early once the activity has
            // started another; peek leaves that intent in place to be taken below.
            for (int i = 0; i < 50 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
                // Sleeping in real time gives work on other threads a chance to finish, while
                // idleFor moves the looper's clock ahead.
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            show(activity, screen);
            View start = activity.findViewById(R.id.btn_start);
            if (start != null) {
                start.performClick();
            }
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    private static void show(Activity activity, int screen) throws Exception {
        View root = activity.getWindow().getDecorView();
        String name = screen + "-" + activity.getClass().getSimpleName();
        if (!"NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
            System.out.println(name + ":");
            printTexts(root);
            return;
        }
        // Needs a laid-out decor view, because createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(file.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A hidden or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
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
