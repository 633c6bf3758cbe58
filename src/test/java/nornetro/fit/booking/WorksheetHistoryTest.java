/*
 * Checks the class history screen against the server's in-memory state. The first test reads the
 * private tab, then switches to the group tab and expects each group class once, although the
 * booked and checked-in lists overlap. The second test holds the server's monitor while it
 * switches to the group tab and back. Request handling is synchronized on that same object, so the
 * group answer can only arrive after the private tab is shown again. The test expects that late
 * answer not to replace the private rows.
 */
package nornetro.fit.booking;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.util.List;

import apiserver.ApiServer;

/** Class history on WorksheetHistoryFragment, private tab then group tab. */
public class WorksheetHistoryTest extends BookingTestBase {

    @Test
    public void privateTabThenGroupTabWithoutDuplicates() {
        Fragment f = open(loginToMain(ONE_GYM), R.id.nav_worksheet_history);
        RecyclerView rv = list(f, R.id.swipe_target);
        waitFor(() -> rv.getAdapter() != null);
        List<String> rows = rows(rv);
        // Each pair is a worksheet id and the state and count texts that end its row. The rows
        // come newest first, because the server sorts past worksheets by start time in descending
        // order.
        String[][] pc = {{"ws-2", "已簽到|1|"}, {"ws-5", "未簽到|0|"}, {"ws-4", "已簽到|1|"}};
        assertEquals(pc.length, rows.size());
        for (int i = 0; i < pc.length; i++) {
            ApiServer.CoachWs w = server.coachWs.get(pc[i][0]);
            // Titles, dates and times are read from the server because it places its schedule
            // relative to the current time at start-up, so they differ from run to run.
            assertEquals(w.title + "|" + w.scheduleDate + " " + w.scheduleAt + "|" + pc[i][1], rows.get(i));
        }

        settle(300); // the private list is asked for twice on opening
        f.getView().findViewById(R.id.gclass_rb).performClick();
        String first = server.classes.get("gc-10").title + "|";
        // The adapter already exists from the private tab, so only gc-10 as the first row shows
        // that the group answer has been applied.
        waitFor(() -> rv.getAdapter() != null && rows(rv).stream().findFirst().orElse("").startsWith(first));
        rows = rows(rv);
        // stand-in sends gc-10, gc-9, gc-3 as booked and gc-9, gc-3 again as checked in
        String[][] gc = {{"gc-10", "預約|1 堂|"}, {"gc-9", "報到|2 點|"}, {"gc-3", "報到|0|"}};
        // Three rows from booked and checked-in lists that overlap show that each class is listed
        // once.
        assertEquals(gc.length, rows.size());
        for (int i = 0; i < gc.length; i++) {
            ApiServer.GClass k = server.classes.get(gc[i][0]);
            assertEquals(k.title + "|" + k.scheduleDate + " " + k.scheduleAt + "|" + gc[i][1], rows.get(i));
        }
    }

    @Test
    public void groupAnswerAfterSwitchingBackIsNotShown() {
        Fragment f = open(loginToMain(ONE_GYM), R.id.nav_worksheet_history);
        RecyclerView rv = list(f, R.id.swipe_target);
        waitFor(() -> rv.getAdapter() != null);
        // Waits for both private-list requests to finish, so own holds the final private rows.
        settle(300);
        List<String> own = rows(rv);
        synchronized (server) { // the group list is answered after the private tab is back
            f.getView().findViewById(R.id.gclass_rb).performClick();
            f.getView().findViewById(R.id.pc_rb).performClick();
        }
        // Gives the held-back group answer time to arrive before the rows are compared.
        settle(500);
        assertEquals(own, rows(rv));
    }
}
