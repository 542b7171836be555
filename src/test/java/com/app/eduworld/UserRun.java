/*
 * A command-line entry that runs the Screen test through JUnitCore, so the app runs under
 * Robolectric's runner without a test framework around it. Screen starts the BackendStub server
 * and resolves the launcher activity from the manifest's MAIN/LAUNCHER filter. It builds that
 * activity and prints it, advances the looper by four seconds, then builds and prints the activity
 * it started. When the screenshot property is set, it draws that screen into a PNG. main prints
 * the trace of each failure and exits 0 on success and 1 otherwise, for use by scripts.
 */
package com.app.eduworld;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: runs the app as its host does, under Robolectric, with the backend stand-in
 * (stubs/backend) listening on this machine. Starts the manifest's launcher
 * activity, lets the splash delay pass, follows the activity it starts, prints that screen (its
 * activity and visible texts) and writes a PNG screenshot (-Dscreenshot=file).
 * Run: mvn -q test-compile exec:exec@user-run
 */
public final class UserRun {
    public static void main(String[] args) {
        Result r = JUnitCore.runClasses(Screen.class);
        for (Failure f : r.getFailures()) {
            System.out.println(f.getTrace());
        }
        System.out.println(r.wasSuccessful() ? "USER RUN OK" : "USER RUN FAILED");
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Screen {
        @Test
        public void launch() throws Exception {
            backend.BackendStub.startOnce();
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            List<ResolveInfo> infos = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
            // Only the first resolved activity is used; a manifest with no launcher activity makes
            // get(0) throw.
            String name = infos.get(0).activityInfo.name;
            System.out.println("Launcher activity from manifest: " + name);
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
            Activity splash = Robolectric.buildActivity(cls, launch).setup().get();
            print(splash);
            // Four seconds of looper time are allowed for the splash. The code reads the activity
            // started in that time and expects one, since next is dereferenced right after.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            @SuppressWarnings("unchecked")
            Class<? extends Activity> nextClass = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            Activity a = Robolectric.buildActivity(nextClass, next).setup().get();
            // Runs the tasks posted while the second activity was set up, so that they take effect
            // before its texts are printed.
            shadowOf(Looper.getMainLooper()).idle();
            print(a);
            String out = System.getProperty("screenshot");
            if (out != null) {
                View root = a.getWindow().getDecorView();
                // The bitmap takes the decor view's laid-out size. PNG is lossless, so the quality
                // argument 100 has no effect.
                Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bmp));
                try (FileOutputStream fos = new FileOutputStream(out)) {
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                }
                System.out.println("screenshot written to " + out);
            }
        }

        private static void print(Activity a) {
            View root = a.getWindow().getDecorView();
            System.out.println("=== " + a.getClass().getSimpleName() + " (" + root.getWidth() + "x" + root.getHeight() + ") ===");
            walk(root);
        }

        private static void walk(View v) {
            // A hidden view, or one with no visible area on screen, is skipped together with its
            // whole subtree.
            if (!v.isShown()) return;
            Rect r = new Rect();
            if (!v.getGlobalVisibleRect(r)) return;
            if (v instanceof TextView) {
                TextView t = (TextView) v;
                // An empty field falls back to its hint, so an unfilled EditText still prints what
                // it asks for.
                CharSequence text = t.getText().length() > 0 ? t.getText() : t.getHint();
                if (text != null && text.length() > 0) {
                    // Each line shows the view's class, its visible rectangle on screen and its
                    // text, in fixed-width columns.
                    System.out.printf("  %-22s %-22s %s%n", v.getClass().getSimpleName(), r.toShortString(), text);
                }
            }
            if (v instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) v;
                for (int i = 0; i < g.getChildCount(); i++) walk(g.getChildAt(i));
            }
        }
    }
}
