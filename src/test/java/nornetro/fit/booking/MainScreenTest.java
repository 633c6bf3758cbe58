/*
 * Tests MainActivity after login. The areas covered are the data it loads and the toolbar reload,
 * logout, the home grid's entries per gym and the fragment each entry opens, and beacon scan
 * broadcasts. Those broadcasts are built with BeaconTest and either post a check-in or show
 * check-in buttons. Daan's member goes through loginToMain, while xinyiMain picks the second gym
 * from the venue list to get a gym with fewer grid entries. Calendar permissions are granted and
 * BeaconTest's window is cleared before each test.
 */
package nornetro.fit.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;
import nornetro.fit.booking.UI.Login.LoginActivity;
import nornetro.fit.booking.UI.MainActivity;
import nornetro.fit.booking.UI.CoachData.CoachListFragment;
import nornetro.fit.booking.UI.News.NewFragment;
import nornetro.fit.booking.UI.Qrcode.QrcodeFragment;
import nornetro.fit.booking.UI.Qrcode.ScanQrcodeFragment;
import nornetro.fit.booking.UI.Store.ItemListFragment;
import nornetro.fit.booking.Util.Helper;

/** Main screen, home grid, beacon check-in and nearness. */
public class MainScreenTest extends AppTestBase {

    @Before
    public void grant() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        BeaconTest.clearWindow();
    }

    /** The two-gym member logs in and picks Xinyi (no shop, member QR code only, no qrcodeGen1). */
    private MainActivity xinyiMain() {
        typeLogin(TWO_GYMS);
        RecyclerView list = ((Activity) launch(nextActivity())).findViewById(R.id.venue_rcv);
        // rows lays the list out so that row 1 exists before it is clicked.
        rows(list);
        list.getChildAt(1).performClick();
        MainActivity main = launch(nextActivity());
        // Waits until MainActivity's static gymGroupWorkSheet is filled, so callers start with the
        // gym's data loaded.
        waitFor(() -> MainActivity.gymGroupWorkSheet != null);
        return main;
    }

    @Test
    public void mainLoadsDataAndReloadRefreshesLists() {
        MainActivity main = loginToMain(ONE_GYM);
        assertEquals(8, MainActivity.orders.size());
        assertEquals(5, main.gymWSIn.size());
        RecyclerView history = open(main, R.id.nav_booking_history).requireView().findViewById(R.id.swipe_target);
        // Before the rename, no history row carries the new title, so finding it later proves the
        // reload.
        assertTrue(rows(history).stream().noneMatch(r -> r.contains("晨間流動")));
        server.classes.get("gc-1").title = "晨間流動";
        // The reload answers asynchronously. The open history list then shows the new title
        // without being reopened.
        shadowOf(main).clickMenuItem(R.id.action_reload);
        waitFor(() -> main.gymWSIn.stream().anyMatch(w -> w.title.equals("晨間流動")));
        assertTrue(rows(history).stream().anyMatch(r -> r.contains("晨間流動")));
    }

    @Test
    public void logoutClearsLoginAndOpensLogin() {
        MainActivity main = loginToMain(ONE_GYM);
        main.homeItemClick(R.id.nav_logout);
        assertEquals(LoginActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertNull(Helper.getToken(app));
        assertNull(Helper.getUserID(app));
    }

    private void grid(MainActivity main, int... labels) {
        List<String> expected = new ArrayList<>();
        // Each expected row is the label's text plus "|", in grid order.
        for (int label : labels) expected.add(app.getString(label) + "|");
        assertEquals(expected, rows(main.findViewById(R.id.item_rv)));
    }

    @Test
    public void homeGridFollowsGymFlagsAndOpensScreen() {
        MainActivity main = loginToMain(ONE_GYM);
        // Daan shows all six entries, and their order sets the index of each fragment in screens.
        grid(main, R.string.store, R.string.qr_code_old, R.string.qr_code, R.string.venue_news, R.string.coach, R.string.coach_group);
        Class<?>[] screens = {ItemListFragment.class, ScanQrcodeFragment.class, QrcodeFragment.class,
                NewFragment.class, CoachListFragment.class, CoachListFragment.class};
        for (int i = 0; i < screens.length; i++) {
            // The test returns home on each pass because opening an entry replaces the main
            // content.
            main.homeItemClick(R.id.nav_home);
            idle();
            RecyclerView grid = main.findViewById(R.id.item_rv);
            rows(grid);
            grid.getChildAt(i).performClick();
            settle(500); // the screen's own request answers before the next tap
            assertEquals(screens[i], main.getSupportFragmentManager().findFragmentById(R.id.main_content).getClass());
        }
    }

    @Test
    public void homeGridOfGymWithoutShopOrScanner() {
        // Xinyi lacks the store and old-scanner entries, so the grid starts at the member QR code.
        grid(xinyiMain(), R.string.qr_code, R.string.venue_news, R.string.coach, R.string.coach_group);
    }

    @Test
    public void beaconBroadcastChecksInAtPos() {
        loginToMain(ONE_GYM);
        app.sendBroadcast(BeaconTest.scan(BeaconTest.beacon(BeaconTest.OURS, 101, -60, -60)));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.check_in), ShadowToast.getTextOfLatestToast());
        ApiServer.Entry e = server.entries.get(0);
        // All four fields are joined into one string, so a failure shows every mismatch at once.
        assertEquals("cu-1 gym-daan ble 101", e.customerId + " " + e.gymId + " " + e.via + " " + e.major);
    }

    @Test
    public void nearBeaconTurnsOnCheckInButtons() {
        MainActivity main = xinyiMain();
        RecyclerView history = open(main, R.id.nav_booking_history).requireView().findViewById(R.id.swipe_target);
        assertEquals(0, checkInButtons(history));
        // A beacon from BeaconTest.OTHER turns on nothing, even at the stronger -50, while OURS at
        // -60 turns on one button. So the beacon's identity decides, not its strength.
        app.sendBroadcast(BeaconTest.scan(BeaconTest.beacon(BeaconTest.OTHER, 102, -50, -50)));
        idle();
        assertEquals(0, checkInButtons(history));
        app.sendBroadcast(BeaconTest.scan(BeaconTest.beacon(BeaconTest.OURS, 102, -60, -60)));
        idle();
        assertEquals(1, checkInButtons(history));
    }

    /**
     * Counts the rows whose check-in button is visible.
     */
    private static int checkInButtons(RecyclerView list) {
        rows(list);
        int n = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.check_in_bt).getVisibility() == View.VISIBLE) n++;
        }
        return n;
    }
}
