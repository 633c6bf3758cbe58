/*
 * Logs in the one-gym member, opens BookingFragment's list of all dates, and books and cancels
 * against the in-process server. Each booking goes through the party-size dialog and then a status
 * poll. awaitStatus takes the count of status keys the server has seen, so the second booking in
 * one test waits for 2. Results are checked on the server's reservations and orders, and on the
 * Cal provider's events, reminders and deletes.
 */
package nornetro.fit.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.provider.CalendarContract.Events;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import apiserver.ApiServer;
import nornetro.fit.booking.Model.CoachData;
import nornetro.fit.booking.Model.GymGroupWorkSheet;
import nornetro.fit.booking.UI.CoachData.CoachDataActivity;
import nornetro.fit.booking.UI.MainActivity;
import nornetro.fit.booking.Util.Helper;

/** Group classes of all dates on BookingFragment. */
public class BookingTest extends BookingTestBase {

    @Test
    public void fullClassRefusedThenBookedWithPartySizeAndCalendarEvent() {
        // With 12 seats taken, gc-4's row shows 0 remaining, and booking it later fails with no
        // reservation held.
        server.classes.get("gc-4").taken = 12;
        Cal cal = calendar();
        MainActivity main = loginToMain(ONE_GYM);
        RecyclerView rv = list(open(main, R.id.nav_booking_list), R.id.booking_rv);

        // The expected order comes from the loaded classes sorted by date then time, with a
        // weekday header before each day's first class. Rows are matched with startsWith because
        // each row's texts continue past the title.
        List<GymGroupWorkSheet> all = new ArrayList<>(MainActivity.gymGroupWorkSheet);
        all.sort(Comparator.comparing(k -> k.scheduleDate + k.scheduleAt));
        List<String> want = new ArrayList<>();
        for (GymGroupWorkSheet k : all) {
            if (!want.contains(Helper.getWeek(k.scheduleDate))) want.add(Helper.getWeek(k.scheduleDate));
            want.add(k.title);
        }
        List<String> got = rows(rv);
        assertEquals(want.size(), got.size());
        for (int i = 0; i < got.size(); i++) assertTrue(got.get(i), got.get(i).startsWith(want.get(i)));
        assertTrue(texts(row(rv, "皮拉提斯")).contains("剩餘名額 0|"));

        book(rv, "皮拉提斯", R.id.no_1);
        awaitStatus(1, "預約失敗");
        assertNull(held("gc-4"));
        okAndReload();

        book(rv, "TRX 小班", R.id.no_2);
        awaitStatus(2, "預約成功");
        // Two seats booked on gc-6 leave order od-8 at 1.0. The event spans the class start plus
        // one hour, carries gc-6 as uid2445 and gets a 60-minute reminder.
        assertEquals(2, held("gc-6").seats);
        assertEquals(1.0, server.orders.get("od-8").left, 0);
        ApiServer.GClass k = server.classes.get("gc-6");
        assertEquals(1, cal.events.size());
        ContentValues e = cal.events.get(0);
        assertEquals("TRX 小班", e.getAsString(Events.TITLE));
        assertEquals(k.start, (long) e.getAsLong(Events.DTSTART));
        assertEquals(k.start + 3600000L, (long) e.getAsLong(Events.DTEND));
        assertEquals("gc-6", e.getAsString(Events.UID_2445));
        assertEquals(60, (int) cal.reminders.get(0).getAsInteger("minutes"));
    }

    @Test
    public void pollGoesOnAfterLeavingTheAppAndNoOwnedCalendarGetsNoEvent() {
        Cal cal = calendar();
        cal.owned = false;
        MainActivity main = loginToMain(ONE_GYM);
        book(list(open(main, R.id.nav_booking_list), R.id.booking_rv), "TRX 小班", R.id.no_1);
        // The first status key shows the request arrived. Leaving for 4 s is longer than one 3 s
        // poll, and the poll must still end in success after returning. The calendar owned by
        // another account gets no event.
        waitFor(() -> server.statusKeys.size() == 1);
        settle(300);
        leaveAndReturn();
        awaitStatus(1, "預約成功");
        assertTrue(cal.events.isEmpty());
    }

    @Test
    public void cancelAndCoachProfile() {
        Cal cal = calendar();
        MainActivity main = loginToMain(ONE_GYM);
        RecyclerView rv = list(open(main, R.id.nav_booking_list), R.id.booking_rv);
        // The 飛輪 row shows none of the action controls.
        assertEquals("", acts(row(rv, "飛輪")));
        row(rv, "流動瑜珈").findViewById(R.id.cancel_bt).performClick();
        idle();
        // Cancel first asks for confirmation naming the class, then a second dialog reports the
        // result. The calendar delete for gc-1 is checked only after that dialog's OK.
        assertTrue(dialogText().contains("確定要取消「流動瑜珈」的預約嗎？"));
        tap("OK");
        waitFor(() -> dialogText().contains("已取消預約"));
        assertNull(held("gc-1"));
        tap("OK");
        assertEquals(List.of("gc-1"), cal.deleted);

        row(rv, "皮拉提斯").findViewById(R.id.coach_ll).performClick();
        Intent next = nextActivity();
        assertEquals(CoachDataActivity.class.getName(), next.getComponent().getClassName());
        // The coach profile travels as a Serializable CoachData under COACHDATA.
        assertEquals("Amy", ((CoachData) next.getSerializableExtra("COACHDATA")).nickName);
    }

    private void book(RecyclerView rv, String title, int seats) {
        // Requires the row's button to read 預約, opens the party-size dialog, picks the seat option
        // by its view id and confirms with OK.
        Button b = row(rv, title).findViewById(R.id.booking_bt);
        assertEquals("預約", b.getText().toString());
        b.performClick();
        idle();
        assertTrue(dialogText().contains("預約人數"));
        dialog().findViewById(seats).performClick();
        tap("OK");
    }
}
