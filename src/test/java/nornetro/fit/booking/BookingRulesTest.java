/*
 * Reshapes the server's data before login, then uses the booking screen's date tabs to check which
 * action each class row shows, plus two rows' detail lines.
 */
package nornetro.fit.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import apiserver.ApiServer;
import nornetro.fit.booking.UI.MainActivity;

/** Rules of the date screen's rows: cancel / book / alternate / status choice, refusal reasons, day-off hiding. */
public class BookingRulesTest extends BookingTestBase {

    @Test
    public void actionsFollowBookingStateAndDayOff() {
        // Sets gym-daan's reservation limit to 60, drops cu-1's gc-2 booking, books gc-7 for cu-1
        // and gives the member a day off starting and ending at 3. With this setup, gc-7 shows no
        // action at all.
        ApiServer.Gym g = server.gyms.get("gym-daan");
        g.reservLimit = 60;
        server.reservations.remove(held("gc-2"));
        ApiServer.Rsv r = new ApiServer.Rsv();
        r.customerId = "cu-1";
        r.classId = "gc-7";
        server.reservations.add(r);
        ApiServer.DayOff off = new ApiServer.DayOff();
        off.start = off.end = 3;
        server.customers.get("cu-1").at.get(0).dayOff = off;
        MainActivity main = loginToMain(ONE_GYM);
        open(main, R.id.nav_booking);

        String[][] want = {{"gc-1", "取消預約|"}, {"gc-2", "已超過預約時間|"}, {"gc-4", "預約|"}, {"gc-5", "候補|"},
                {"gc-6", "預約|"}, {"gc-7", ""}, {"gc-8", "點數不足|"}};
        for (String[] w : want) {
            ApiServer.GClass k = server.classes.get(w[0]);
            assertEquals(w[0], w[1], acts(row(day(main, w[0]), k.title)));
        }
        assertTrue(texts(row(day(main, "gc-6"), "TRX 小班")).contains("|時間 10:00|"));
        assertTrue(texts(row(day(main, "gc-7"), "核心訓練")).contains("|時間 18:30　剩餘名額 16　扣 1.5 點|"));
    }
}
