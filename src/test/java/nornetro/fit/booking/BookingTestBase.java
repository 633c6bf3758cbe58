package nornetro.fit.booking;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import apiserver.ApiServer;
import nornetro.fit.booking.UI.MainActivity;

/** Shared steps of the booking and history tests: rows by content, dialogs, status polling. */
public abstract class BookingTestBase extends AppTestBase {
    static final int[] ACTS = {R.id.cancel_bt, R.id.booking_bt, R.id.class_other_type_mb, R.id.can_not_booking_tv,
            R.id.class_no_cancel_bt, R.id.check_in_bt, R.id.has_comfin_bt};

    /** The laid-out row of list whose texts hold every part. */
    protected static View row(RecyclerView list, String... parts) {
        rows(list);
        next:
        for (int i = 0; i < list.getChildCount(); i++) {
            String t = texts(list.getChildAt(i));
            for (String p : parts) if (!t.contains(p)) continue next;
            return list.getChildAt(i);
        }
        throw new AssertionError("no row with " + String.join(", ", parts));
    }

    /** The row of a class in a list that shows its date and time. */
    protected View classRow(RecyclerView list, String classId) {
        ApiServer.GClass k = server.classes.get(classId);
        return row(list, k.title, k.scheduleDate, k.scheduleAt);
    }

    /** Visible action buttons and status labels of a row, each followed by "|". */
    protected static String acts(View row) {
        StringBuilder out = new StringBuilder();
        for (int id : ACTS) {
            View v = row.findViewById(id);
            if (v != null && v.getVisibility() == View.VISIBLE) out.append(((TextView) v).getText()).append('|');
        }
        return out.toString();
    }

    protected static RecyclerView list(Fragment f, int id) {
        return f.getView().findViewById(id);
    }

    /** Selects the date tab of a class on the booking screen and returns that date's list. */
    protected RecyclerView day(MainActivity main, String classId) {
        TabLayout tabs = main.findViewById(R.id.date_tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (server.classes.get(classId).scheduleDate.equals(tabs.getTabAt(i).getTag())) tabs.getTabAt(i).select();
        }
        idle();
        return list(main.getSupportFragmentManager().findFragmentById(R.id.main_content), R.id.booking_rv);
    }

    protected static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    protected static String dialogText() {
        Dialog d = dialog();
        return d == null ? "" : texts(d.getWindow().getDecorView());
    }

    /** Taps the view showing text in the dialog on top. */
    protected static void tap(String text) {
        assertTrue("no " + text + " in " + dialogText(), click(dialog().getWindow().getDecorView(), text));
        idle();
    }

    private static boolean click(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) return v.performClick();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (click(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** Taps OK and waits for MainActivity's reload of the member's classes. */
    protected static void okAndReload() {
        Object old = MainActivity.gymGroupWorkSheet;
        tap("OK");
        waitFor(() -> MainActivity.gymGroupWorkSheet != old);
    }

    /**
     * After the n-th reserve request reached the stand-in: nothing is answered before the 3 s
     * status poll (the progress dialog stays), then polls until text shows in a dialog.
     */
    protected void awaitStatus(int n, String text) {
        waitFor(() -> server.statusKeys.size() == n);
        settle(300);
        assertTrue(dialogText(), dialogText().contains("預約中"));
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            return dialogText().contains(text);
        });
    }

    /** The user leaves the app for longer than a status poll's 3 s and comes back. */
    protected void leaveAndReturn() {
        shown.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        shown.start().resume();
    }

    /** cu-1's reservation of a class held by the stand-in, or null. */
    protected ApiServer.Rsv held(String classId) {
        return server.reservations.stream().filter(r -> r.customerId.equals("cu-1") && r.classId.equals(classId))
                .findFirst().orElse(null);
    }
}
