/*
 * Drives NewBookingFragment through its date tabs with BookingTestBase's row, day, awaitStatus,
 * okAndReload and calendar helpers. The tests cover joining the waiting list, booking after a
 * confirm dialog, cancelling, a status poll that continues while the app is left, and a refusal
 * decided by the booked-class limit. Server data is changed before login so the screen loads the
 * altered classes and orders.
 */
package nornetro.fit.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.provider.CalendarContract.Events;
import android.widget.Button;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;

import apiserver.ApiServer;
import nornetro.fit.booking.UI.MainActivity;
import nornetro.fit.booking.Util.Helper;

/** Group classes of one date on NewBookingFragment, through the date tabs. */
public class NewBookingTest extends BookingTestBase {

    @Test
    public void alternateWhenLockedThenBookAndCancel() {
        // A zero limit never sets the over-limit flag (see GymSelectionTest), so the bookings
        // below are not refused locally.
        server.gyms.get("gym-daan").gcBookingLimit = 0;
        ApiServer.GClass k = server.classes.get("gc-7");
        k.scheduleAt = "12:30";
        // The start is recomputed in the system zone to match the new 12:30 time, so the
        // calendar's DTSTART can be compared with k.start.
        k.start = LocalDate.parse(k.scheduleDate).atTime(12, 30).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        Cal cal = calendar();
        MainActivity main = loginToMain(ONE_GYM);
        open(main, R.id.nav_booking);
        TabLayout tabs = main.findViewById(R.id.date_tabs);
        // There is one tab per dataMap date, labelled by Helper.getWeek and in the map's iteration
        // order.
        assertEquals(MainActivity.dataMap.size(), tabs.getTabCount());
        int i = 0;
        for (String d : MainActivity.dataMap.keySet()) assertEquals(Helper.getWeek(d), tabs.getTabAt(i++).getText().toString());

        Button alt = row(day(main, "gc-5"), "拳擊有氧").findViewById(R.id.booking_bt);
        assertEquals("候補", alt.getText().toString());
        alt.performClick();
        awaitStatus(1, "候補成功");
        assertTrue(held("gc-5").alt);
        // Joining the waiting list adds no calendar event.
        assertTrue(cal.events.isEmpty());
        okAndReload();

        row(day(main, "gc-7"), "核心訓練").findViewById(R.id.booking_bt).performClick();
        idle();
        // Booking first shows a confirmation dialog, and the request is sent only after OK.
        assertTrue(dialogText().contains("預約人數"));
        tap("OK");
        awaitStatus(2, "預約成功");
        // od-7 falls from the 5.0 restored on cancel to 3.5, so this class uses 1.5 units.
        assertEquals(3.5, server.orders.get("od-7").left, 0);
        assertEquals(k.start, (long) cal.events.get(0).getAsLong(Events.DTSTART));
        okAndReload();

        row(day(main, "gc-7"), "核心訓練").findViewById(R.id.cancel_bt).performClick();
        idle();
        tap("OK");
        waitFor(() -> dialogText().contains("已取消預約"));
        assertNull(held("gc-7"));
        assertEquals(5.0, server.orders.get("od-7").left, 0);
        okAndReload();
        // Cancelling removes the calendar event recorded for gc-7.
        assertEquals(List.of("gc-7"), cal.deleted);
        // The row is back to offering only the 預約 button.
        assertEquals("預約|", acts(row(day(main, "gc-7"), "核心訓練")));
    }

    @Test
    public void pollGoesOnAfterLeavingTheApp() {
        MainActivity main = loginToMain(ONE_GYM);
        open(main, R.id.nav_booking);
        row(day(main, "gc-6"), "TRX 小班").findViewById(R.id.booking_bt).performClick();
        idle();
        tap("OK");
        // The test waits until the status request is recorded and lets it run for a while before
        // leaving, so the result checked afterwards comes from a poll already in progress.
        waitFor(() -> server.statusKeys.size() == 1);
        settle(300);
        leaveAndReturn();
        awaitStatus(1, "預約成功");
    }

    @Test
    public void overBookingLimitRefusedWithoutRequest() {
        ApiServer.Rsv third = new ApiServer.Rsv(); // with gc-1 and gc-2, gym-daan's limit of 3 classes ahead
        third.customerId = "cu-1";
        third.classId = "gc-7";
        server.reservations.add(third);
        MainActivity main = loginToMain(ONE_GYM);
        open(main, R.id.nav_booking);
        row(day(main, "gc-4"), "皮拉提斯").findViewById(R.id.booking_bt).performClick();
        idle();
        // The refusal is decided in the app: a dialog appears and no status key reaches the
        // server.
        assertTrue(dialogText().contains("已達可預約堂數上限"));
        assertTrue(server.statusKeys.isEmpty());
    }
}
