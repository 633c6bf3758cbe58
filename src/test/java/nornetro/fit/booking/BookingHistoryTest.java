/*
 * Drives BookingHistoryFragment after a real login of the one-gym member. It checks each booked
 * class row's actions, the check-in time notice, the check-in QR code, cancelling with its
 * calendar clean-up, and the coach link. Rows are found by title, date and time taken from the
 * server's class records, and the server's reservation list confirms what each tap did. One test
 * binds a single holder twice to catch state left over from an earlier class, and one leaves
 * screens while answers are still pending.
 */
package nornetro.fit.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.List;

import nornetro.fit.booking.Adapter.BookingHistoryAdapter;
import nornetro.fit.booking.UI.CoachData.CoachDataActivity;
import nornetro.fit.booking.UI.MainActivity;

/** The member's booked group classes on BookingHistoryFragment. */
public class BookingHistoryTest extends BookingTestBase {

    @Test
    public void rowsCheckInCancelAndCoach() throws Exception {
        Cal cal = calendar();
        MainActivity main = loginToMain(ONE_GYM);
        RecyclerView rv = list(open(main, R.id.nav_booking_history), R.id.swipe_target);
        // rows lays the list out 20000 px tall, so all booked classes are attached children and
        // the count covers the whole list.
        assertEquals(5, rows(rv).size());
        String[][] want = {{"gc-10", "已結束|報到|"}, {"gc-9", "已結束|已報到|"}, {"gc-1", "取消預約|報到|"},
                {"gc-2", "無法取消|報到|"}, {"gc-3", "上課中|已報到|"}};
        for (String[] w : want) assertEquals(w[0], w[1], acts(classRow(rv, w[0])));

        // gc-1's check-in is not open yet. The expected opening time is computed here as the
        // server's start minus 59 minutes, in the JVM's default time zone.
        classRow(rv, "gc-1").findViewById(R.id.check_in_bt).performClick();
        idle();
        String opens = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(server.classes.get("gc-1").start - 59 * 60000L);
        assertTrue(dialogText().contains("報到將於 " + opens + " 開放"));
        tap("OK");

        classRow(rv, "gc-2").findViewById(R.id.check_in_bt).performClick();
        idle();
        // The QR bitmap is read back with ZXing; its JSON text must name class gc-2 and member
        // cu-1.
        Bitmap qr = ((BitmapDrawable) ((ImageView) dialog().findViewById(R.id.goProDialogImage)).getDrawable()).getBitmap();
        int w = qr.getWidth(), h = qr.getHeight();
        int[] px = new int[w * h];
        qr.getPixels(px, 0, w, 0, 0, w, h);
        String code = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px)))).getText();
        assertTrue(code, code.contains("\"classId\":\"gc-2\"") && code.contains("\"id\":\"cu-1\""));
        tap("OK");

        // Cancel asks first and then reports the result. The reservation leaves the server, and
        // the calendar delete receives the class id as uid2445. okAndReload then waits for the
        // fresh class list, which has four rows.
        classRow(rv, "gc-1").findViewById(R.id.cancel_bt).performClick();
        idle();
        tap("OK");
        waitFor(() -> dialogText().contains("已取消預約"));
        assertNull(held("gc-1"));
        assertEquals(List.of("gc-1"), cal.deleted);
        okAndReload();
        assertEquals(4, rows(rv).size());

        // The coach link starts CoachDataActivity, and launching that activity shows the coach's
        // name.
        classRow(rv, "gc-2").findViewById(R.id.coach_ll).performClick();
        Intent next = nextActivity();
        assertEquals(CoachDataActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("周杰", ((TextView) launch(next).findViewById(R.id.coach_name_tv)).getText().toString());
    }

    @Test
    public void reusedRowShowsItsOwnStatus() {
        RecyclerView rv = list(open(loginToMain(ONE_GYM), R.id.nav_booking_history), R.id.swipe_target);
        BookingHistoryAdapter a = (BookingHistoryAdapter) rv.getAdapter();
        // One holder is bound to the in-progress class gc-3 and then to gc-2, as recycling would
        // do. The result must match gc-2's row in the first test, with nothing left over from
        // gc-3.
        BookingHistoryAdapter.ViewHolder h = a.onCreateViewHolder(rv, 0);
        a.onBindViewHolder(h, position(a, "gc-3"));
        a.onBindViewHolder(h, position(a, "gc-2"));
        assertEquals("無法取消|報到|", acts(h.itemView));
    }

    private static int position(BookingHistoryAdapter a, String classId) {
        // Linear search by class id with no upper bound; it relies on the class being present in
        // the adapter.
        int i = 0;
        while (!a.getData(i).id.equals(classId)) i++;
        return i;
    }

    /** The cancel answer, the store's products, the coach classes and the class history come after their screens are left. */
    @Test
    public void screensLeftBeforeTheirAnswers() {
        MainActivity main = loginToMain(ONE_GYM);
        RecyclerView rv = list(open(main, R.id.nav_booking_history), R.id.swipe_target);
        // All taps and screen changes run while this thread holds the server object's lock. The
        // waits after the block run only once the lock is released.
        synchronized (server) {
            classRow(rv, "gc-1").findViewById(R.id.cancel_bt).performClick();
            idle();
            tap("OK");
            open(main, R.id.nav_store);
            open(main, R.id.nav_coach_booking);
            open(main, R.id.nav_worksheet_history);
            open(main, R.id.nav_venue);
        }
        // After the cancel lands, 500 ms more lets the other answers arrive with their screens
        // already gone. The main content must still be shown afterwards.
        waitFor(() -> held("gc-1") == null);
        settle(500);
        assertTrue(main.findViewById(R.id.main_content).isShown());
    }
}
