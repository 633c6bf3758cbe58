/*
 * Exercises Helper's time windows, date arithmetic and login expiry. All times are built from the
 * current clock, so the cases stay valid on any day. at() writes now plus some minutes in the
 * app's "yyyy-MM-dd HH:mm" format. Each rule is checked on both sides of its limit and with an
 * unparsable string.
 */
package nornetro.fit.booking.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.Date;
import java.util.Locale;

import nornetro.fit.booking.AppTestBase;

/** Helper's time and date rules and the login expiry, with times built from the clock. */
public class HelperTimeTest extends AppTestBase {
    static final long MIN = 60000L;

    /** Now plus minutes, as "yyyy-MM-dd HH:mm". */
    static String at(long minutes) {
        // Seconds are dropped, so at(60) is up to a minute less than 60 minutes ahead; cases near
        // a limit keep a margin of about two minutes.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() + minutes * MIN));
    }

    @Test
    public void cancelAndCheckInWindows() {
        // A class 62 minutes away can still be cancelled with a 60-minute limit; one at or inside
        // 60 minutes cannot.
        assertTrue(Helper.isCanCancel(at(62), 60 * MIN));
        assertFalse(Helper.isCanCancel(at(60), 60 * MIN));
        assertFalse(Helper.isCanCancel(at(30), 60 * MIN));

        String s = at(30);
        // A class 30 minutes away can be checked with a 59-minute window but not with a 10-minute
        // one.
        assertTrue(Helper.isUserCanCheck(s, 59 * MIN));
        assertFalse(Helper.isUserCanCheck(s, 10 * MIN));
        // With a negative window of -5 minutes, a class that started 2 minutes ago still passes.
        assertTrue(Helper.isUserCanCheck(at(-2), -5 * MIN));
        assertFalse(Helper.isUserCanCheck("bad", MIN));
        DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
        assertEquals(LocalDateTime.parse(s, f).minusMinutes(59).format(f), Helper.getTimeOut(s, 59 * MIN));
        // getTimeOut returns the start minus the window, but a negative window leaves the start
        // unchanged, and an unparsable time is returned as given.
        assertEquals(s, Helper.getTimeOut(s, -5 * MIN));
        assertEquals("bad", Helper.getTimeOut("bad", MIN));

        // For a class two hours past, a 60-minute value passes and a 180-minute value fails;
        // isTimeOut below gives the same results.
        assertTrue(Helper.isCoachCanCheck(at(-120), 60 * MIN));
        assertFalse(Helper.isCoachCanCheck(at(-120), 180 * MIN));
        assertFalse(Helper.isCoachCanCheck("bad", 0));

        // The second argument lets a check-in start that many minutes early and the third that
        // many minutes late: 10 minutes ahead needs at least 10 early, 10 minutes past at least 10
        // late.
        assertTrue(Helper.isCanCheckIn(at(10), 15 * MIN, 0));
        assertFalse(Helper.isCanCheckIn(at(10), 5 * MIN, 0));
        assertTrue(Helper.isCanCheckIn(at(-10), 0, 15 * MIN));
        assertFalse(Helper.isCanCheckIn(at(-10), 0, 5 * MIN));
        assertFalse(Helper.isCanCheckIn("bad", MIN, MIN));

        assertTrue(Helper.isTimeOut(at(-120), 60 * MIN));
        assertFalse(Helper.isTimeOut(at(-120), 180 * MIN));
        // A class 2 minutes ahead has not timed out, even with a zero allowance.
        assertFalse(Helper.isTimeOut(at(2), 0));
        assertFalse(Helper.isTimeOut("bad", 0));
    }

    @Test
    public void daysWeeksAndEndTimes() {
        LocalDate today = LocalDate.now();
        String d0 = today.toString(), d1 = today.plusDays(1).toString(), d2 = today.plusDays(2).toString();
        // Each argument order is pinned: today in today..tomorrow passes, and a reversed range or
        // an unparsable date fails.
        assertTrue(Helper.checkDayOff(d0, d0, d1));
        assertTrue(Helper.checkDayOff(d0, d1, d1));
        assertFalse(Helper.checkDayOff(d1, d0, d2));
        assertFalse(Helper.checkDayOff(d0, d2, d1));
        assertFalse(Helper.checkDayOff(d0, "bad", d1));

        // The end time wraps past midnight: 23:30 plus 60 minutes gives 00:30.
        assertEquals("00:30", Helper.getCoachClassEndTime("23:30", 60));
        assertEquals("10:00", Helper.getCoachClassEndTime("09:15", 45));
        assertNull(Helper.getCoachClassEndTime("bad", 5));

        // The result is the date, the short day name in the default locale in brackets, and a
        // trailing space.
        assertEquals(d0 + " (" + today.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.getDefault()) + ") ", Helper.getWeek(d0));
        assertNull(Helper.getWeek("bad"));

        String p = "yyyy-MM-dd HH:mm", a = d0 + " 00:00", b = today.plusDays(3) + " 12:00";
        // The difference is the same in either order, and only whole days count: 36 hours gives 1.
        assertEquals(3, Helper.dayDiff(b, a, p));
        assertEquals(3, Helper.dayDiff(a, b, p));
        assertEquals(1, Helper.dayDiff(a, d1 + " 12:00", p));
        assertEquals(0, Helper.dayDiff("bad", a, p));

        Date now = new Date();
        // date counts both ends, so the same instant gives 1 and 36 hours later gives 2.
        assertEquals(1, Helper.date(now, now));
        assertEquals(2, Helper.date(now, new Date(now.getTime() + 36 * 60 * MIN)));
    }

    @Test
    public void loginExpiresAfterSevenDays() {
        assertFalse(Helper.checkLogin(app));
        Helper.saveLoginData(app, "token-1", "cu-1");
        assertTrue(Helper.checkLogin(app));
        SharedPreferences sp = app.getSharedPreferences("TOKEN", 0);
        // A login time 5 minutes short of seven days is still valid.
        sp.edit().putLong("LOGINTIME", System.currentTimeMillis() - 7 * 24 * 60 * MIN + 5 * MIN).apply();
        assertTrue(Helper.checkLogin(app));
        sp.edit().putLong("LOGINTIME", System.currentTimeMillis() - 7 * 24 * 60 * MIN - 5 * MIN).apply();
        assertFalse(Helper.checkLogin(app));
        // Once the login has expired, checkLogin also clears the stored token.
        assertNull(Helper.getToken(app));
    }
}
