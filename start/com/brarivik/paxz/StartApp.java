/*
 * Runs the app by hand instead of checking it. It starts a stub server from a seed file, signs a
 * user in, opens the main activity, prints its visible texts and writes a PNG of the screen. With
 * a tap property set, it fills the first text field and taps the view whose text matches exactly.
 * It then shows whichever activity that opened, or the main one again if none was started.
 */
package com.brarivik.paxz;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brarivik.paxz.view.ActivityMain;
import com.brarivik.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start: Robolectric plays the Android host. Runs the backend stand-in on a free loopback
 * port with a seed file, signs a user in (the sign-in service's stand-in), starts ActivityMain, prints
 * the texts on the screen and writes target/start-*.png. With -Dtap=<entry text> (and -Dinput=<编号>)
 * it taps that entry and prints the screen that opens. Options: -Dseed, -DuserId, -Dphone, -Dinput, -Dtap.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Each property has a default, so a bare run uses the bundled seed file and user 1.
        StubServer server = TestEnv.start(StubServer.fromFile(System.getProperty("seed", "stubs/server/seed.json"), 0));
        TestEnv.signIn(System.getProperty("userId", "1"), System.getProperty("phone", "13800000001"));

        Activity main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        show(main, "start-main");
        String tap = System.getProperty("tap");
        if (tap != null) {
            // Only the first EditText in view order gets the input, and only when the screen has
            // one.
            EditText input = find(main.getWindow().getDecorView(), EditText.class, null);
            if (input != null) {
                input.setText(System.getProperty("input", ""));
            }
            find(main.getWindow().getDecorView(), TextView.class, tap).performClick();
            settle();
            // No started intent means the tap stayed on the main screen, which is shown again.
            // Otherwise the started class is loaded by name and built with the same intent.
            Intent intent = shadowOf(main).getNextStartedActivity();
            Activity shown = intent == null ? main : Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            settle();
            show(shown, "start-" + shown.getClass().getSimpleName());
        }
        server.stop();
    }

    /** Lets the screen's tasks reach the stand-in and their results reach the main thread. */
    private static void settle() throws InterruptedException {
        // Thirty rounds of idling, each followed by a 100 ms sleep, give background requests about
        // three seconds to answer. The final idle delivers whatever arrived during the last sleep.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName());
        print(root);
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        // Measuring and laying out at the display's pixel size lets the draw into a bitmap of that
        // size cover the whole screen.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screen written to " + file.getPath());
    }

    private static void print(View view) {
        // A hidden view is skipped along with all its children, so only what is on screen gets
        // printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static <T extends View> T find(View view, Class<T> type, String text) {
        // Searches depth-first and returns the first match in child order. A null text matches any
        // view of the type; a given text is compared with the view's TextView text.
        if (type.isInstance(view) && (text == null || text.equals(String.valueOf(((TextView) view).getText())))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
