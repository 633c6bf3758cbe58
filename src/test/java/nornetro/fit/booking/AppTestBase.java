package nornetro.fit.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;
import nornetro.fit.booking.UI.Login.LoginActivity;
import nornetro.fit.booking.UI.MainActivity;

/**
 * Shared part of the tests: the API stand-in from stubs/ runs in-process on the port that the
 * `api` string names, fresh for each test; the app's static state is cleared as a new process
 * would have it. Seeded logins: ONE_GYM (gym-daan), TWO_GYMS (gym-daan, gym-xinyi),
 * NO_EMAIL (gym-banqiao, no email), NO_GYM.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final String[] ONE_GYM = {"A123456789", "0912345678"};
    protected static final String[] TWO_GYMS = {"B223456782", "0922333444"};
    protected static final String[] NO_EMAIL = {"F135792464", "0933444555"};
    protected static final String[] NO_GYM = {"H286420975", "0955666777"};

    protected ApiServer server;
    protected Application app;
    /** The controller of the activity that launch() showed last. */
    protected ActivityController<? extends Activity> shown;

    @Before
    public void startServer() {
        server = ApiServer.start(18080);
        app = RuntimeEnvironment.getApplication();
        NorneTroApplication.setSelectGymNoSave(null);
        NorneTroApplication.saveAllGymData(null);
        NorneTroApplication.gymNews = null;
        NorneTroApplication.bookingClass = 0;
        NorneTroApplication.isOverBookingClass = false;
        MainActivity.dataMap = new TreeMap<>();
        MainActivity.gymGroupWorkSheet = null;
        MainActivity.orders = null;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper (where Volley answers) until done holds; fails after 5 s. */
    protected static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            sleep(10);
        }
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper for ms, so that requests already sent get their answers. */
    protected static void settle(long ms) {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; sleep(10)) idle();
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** The next activity the app started, after waiting for it. */
    protected Intent nextActivity() {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Builds and shows the activity that intent names, as the system would. */
    protected <T extends Activity> T launch(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> c = Robolectric.buildActivity(type, intent).setup().visible();
            shown = c;
            return c.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Types the ID and phone into LoginActivity and taps the login button. */
    protected LoginActivity typeLogin(String[] login) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().visible().get();
        ((TextView) activity.findViewById(R.id.id_et)).setText(login[0]);
        ((TextView) activity.findViewById(R.id.phone_et)).setText(login[1]);
        activity.findViewById(R.id.login_btn).performClick();
        return activity;
    }

    /** Logs in a one-gym member through LoginActivity and opens MainActivity with its classes loaded. */
    protected MainActivity loginToMain(String[] login) {
        typeLogin(login);
        Intent intent = nextActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        MainActivity main = launch(intent);
        waitFor(() -> MainActivity.gymGroupWorkSheet != null);
        return main;
    }

    /** Opens a screen through MainActivity's navigation and returns its fragment once shown. */
    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T open(MainActivity main, int navId) {
        main.homeItemClick(navId);
        idle();
        return (T) main.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    /** Lays out a RecyclerView as a screen would and returns the texts of its rows. */
    protected static List<String> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) texts.add(texts(list.getChildAt(i)));
        return texts;
    }

    /** All visible texts under a view, joined by "|". */
    protected static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    protected static void assertShown(View view) {
        assertNotNull(view);
        assertTrue(view.isShown());
    }

    /** The host's calendar: permissions granted and a provider with one calendar, owned unless told. */
    protected Cal calendar() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        return Robolectric.setupContentProvider(Cal.class, CalendarContract.AUTHORITY);
    }

    public static class Cal extends ContentProvider {
        final List<ContentValues> events = new ArrayList<>(), reminders = new ArrayList<>();
        /** The uid2445 of each event delete asked for. */
        final List<String> deleted = new ArrayList<>();
        /** False: the calendar's owner is another account than the one it belongs to. */
        boolean owned = true;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "account_name", "ownerAccount"});
            c.addRow(new Object[]{7, "ming@example.com", owned ? "ming@example.com" : "family@example.com"});
            return c;
        }

        @Override
        public Uri insert(Uri uri, ContentValues v) {
            List<ContentValues> to = uri.getPath().contains("reminders") ? reminders : events;
            to.add(v);
            return ContentUris.withAppendedId(uri, to.size());
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            if (uri.getPath().startsWith("/events")) deleted.add(a[0]);
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }
}
