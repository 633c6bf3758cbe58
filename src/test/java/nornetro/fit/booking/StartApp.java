/*
 * Walks the app's screens outside the suite. It starts the API server on a port and opens the
 * launcher intent. After each activity it takes the next started intent that names a component.
 * Each screen is built, left to run for a few seconds and optionally logged in through the login
 * form. It is then printed as visible texts and saved as a PNG. The loop stops when no explicit
 * intent follows or after ten screens. The server is stopped even when a screen throws.
 */
package nornetro.fit.booking;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import apiserver.ApiServer;
import nornetro.fit.booking.UI.LoadingActivity;
import nornetro.fit.booking.UI.MainActivity;

/**
 * The start (see README), not part of the test suite: starts the API stand-in and the app's launcher
 * activity under Robolectric, follows the activities it starts, prints each screen with its visible
 * texts and saves a screenshot of it in target/screens. With -Dlogin=ID,PHONE it logs in on the
 * login screen as a user would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void run() throws Exception {
        // The port comes from the "port" system property, 18080 when unset.
        ApiServer server = ApiServer.start(Integer.getInteger("port", 18080));
        try {
            Application app = RuntimeEnvironment.getApplication();
            // With no property, "".split(",") gives one empty element, so the length check below
            // skips the login; "ID,PHONE" gives two.
            String[] login = System.getProperty("login", "").split(",");
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClass(app, LoadingActivity.class);
            for (int screen = 1; intent != null && screen <= 10; screen++) {
                // The activity class is loaded from the intent's component name, so any screen the
                // app starts explicitly can be followed.
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                Activity activity = Robolectric.buildActivity(type, intent).setup().visible().get();
                idle();
                // Only a screen whose simple class name is LoginActivity, and only with exactly
                // two login values, is filled in and submitted.
                if (login.length == 2 && activity.getClass().getSimpleName().equals("LoginActivity")) {
                    ((TextView) activity.findViewById(R.id.id_et)).setText(login[0]);
                    ((TextView) activity.findViewById(R.id.phone_et)).setText(login[1]);
                    activity.findViewById(R.id.login_btn).performClick();
                    idle();
                }
                show(screen, activity);
                // gymGroupWorkSheet is a static field of MainActivity, so it is read directly once
                // the main screen has run.
                if (activity instanceof MainActivity && MainActivity.gymGroupWorkSheet != null) {
                    System.out.println("  (" + MainActivity.gymGroupWorkSheet.size() + " group classes loaded from the stand-in)");
                }
                // Intents without a component, such as implicit ones, are skipped; a null ends the
                // search and then the outer loop.
                do {
                    intent = shadowOf(app).getNextStartedActivity();
                } while (intent != null && intent.getComponent() == null);
            }
        } finally {
            server.stop();
        }
    }

    /**
     * Pumps the main looper every 10 ms for 3 seconds of real time, so results of background work
     * posted back to the main thread are handled before the screen is read.
     */
    private static void idle() throws InterruptedException {
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static void show(int screen, Activity activity) throws Exception {
        // The name becomes e.g. "1-LoadingActivity", used both in the printed heading and as the
        // PNG file name.
        String name = screen + "-" + activity.getClass().getSimpleName();
        System.out.println("=== Screen " + name + (activity.isFinishing() ? " (finished)" : ""));
        View root = activity.getWindow().getDecorView();
        texts(root);
        // Only the latest dialog is printed, and only while it is showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  [dialog]");
            texts(dialog.getWindow().getDecorView());
        }
        // The output folder comes from the "screens" property, target/screens by default; mkdirs
        // creates it if needed.
        File dir = new File(System.getProperty("screens", "target/screens"));
        dir.mkdirs();
        // The bitmap takes the decor view's laid-out size, fixed by the 360x640 dp xhdpi
        // qualifiers on the class.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Depth-first walk that prints non-empty TextView texts and skips any subtree that is not
     * shown.
     */
    private static void texts(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i));
        }
    }
}
