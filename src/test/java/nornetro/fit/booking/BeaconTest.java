/*
 * Feeds hand-built beacon broadcasts straight into the two beacon receivers' onReceive and records
 * what their listeners report as "flag major" strings in got. Before each test the static check-in
 * window is cleared, a fixed log-distance model is installed on Beacon, and a gym with an RSSI
 * limit of -60 is selected. The model is removed after each test so that it does not reach other
 * tests.
 */
package nornetro.fit.booking;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.altbeacon.beacon.Beacon;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nornetro.fit.booking.Model.CustomerAtGym;
import nornetro.fit.booking.Model.GymData;
import nornetro.fit.booking.Receiver.BeaconBroadcastReceiver;
import nornetro.fit.booking.Receiver.CheckInBeaconBroadcastReceiver;

/** The receivers' rules: nearest beacon, RSSI limit, 2-second window; nearness by distance or RSSI. */
public class BeaconTest extends AppTestBase {
    /**
     * Scans of OTHER never produce a check-in, and the nearness receiver reports them as not near.
     */
    static final String OURS = "69d9fdd7-24fa-4987-aa3f-43b5f4cabcbf", OTHER = "2f234454-cf6d-4a0f-adf2-f4911ba9ffa6";
    private final List<String> got = new ArrayList<>();

    /** The check-in window is static: a new process starts without one. */
    static void clearWindow() throws ReflectiveOperationException {
        // keepTime is reached by reflection, so renaming it in BeaconBroadcastReceiver fails here
        // at run time with NoSuchFieldException rather than at compile time.
        Field keepTime = BeaconBroadcastReceiver.class.getDeclaredField("keepTime");
        keepTime.setAccessible(true);
        keepTime.setLong(null, 0);
    }

    static Beacon beacon(String uuid, int major, int rssi, int txPower) {
        // The major goes into id2 as text and the minor is always 1, so listeners can tell beacons
        // apart only by major.
        return new Beacon.Builder().setId1(uuid).setId2(String.valueOf(major)).setId3("1").setRssi(rssi).setTxPower(txPower).build();
    }

    /** The scanner's broadcast. */
    static Intent scan(Beacon... beacons) {
        return new Intent("MO_HOT_BEACON_ACTION").putParcelableArrayListExtra("beacon", new ArrayList<>(Arrays.asList(beacons)));
    }

    @Before
    public void setUp() throws Exception {
        clearWindow();
        // The scanner's distance model (path loss exponent 2): txPower is the RSSI at 1 m.
        Beacon.setDistanceCalculator((txPower, rssi) -> Math.pow(10, (txPower - rssi) / 20));
        CustomerAtGym gym = new CustomerAtGym();
        gym.gymData = new GymData();
        gym.gymData.gymId = "g";
        // -60 is the RSSI limit: in the first test a beacon at -61 is refused and one at exactly
        // -60 passes.
        gym.gymData.rssi = -60;
        NorneTroApplication.setSelectGym(gym);
    }

    @After
    public void tearDown() {
        Beacon.setDistanceCalculator(null);
    }

    @Test
    public void checkInTakesNearestBeaconWithinRssiLimitOncePerWindow() throws Exception {
        BeaconBroadcastReceiver receiver = new BeaconBroadcastReceiver();
        receiver.setOnBeaconReceiverActionListener((isCheckIn, major, minor) -> got.add(isCheckIn + " " + major));
        // Beacon 2 is nearer (1 m, against about 3.2 m for beacon 1) but at -61 it is weaker than
        // the limit. Nothing is reported, so the stronger but farther beacon 1 is not taken in its
        // place.
        receiver.onReceive(app, scan(beacon(OURS, 1, -50, -40), beacon(OURS, 2, -61, -61))); // nearest too weak
        receiver.onReceive(app, scan(beacon(OTHER, 3, -40, -40)));
        receiver.onReceive(app, new Intent("OTHER_ACTION"));
        assertEquals(List.of(), got);
        // Beacon 2 at 1 m and -60 passes and opens the window as "true 2". Beacon 4 within 2 s is
        // reported with false, and only after the 2.1 s sleep does beacon 5 give true again.
        receiver.onReceive(app, scan(beacon(OURS, 1, -50, -40), beacon(OURS, 2, -60, -60)));
        receiver.onReceive(app, scan(beacon(OURS, 4, -55, -55)));
        Thread.sleep(2100);
        receiver.onReceive(app, scan(beacon(OURS, 5, -55, -55)));
        assertEquals(List.of("true 2", "false 4", "true 5"), got);
    }

    @Test
    public void nearnessByDistanceOrRssi() {
        CheckInBeaconBroadcastReceiver receiver = new CheckInBeaconBroadcastReceiver();
        receiver.setOnBeaconReceiverActionListener((isNear, major, minor) -> got.add(isNear + " " + major));
        // Beacon 1 is near by distance. Beacon 3 at about 32 m still counts as near, so its RSSI
        // of -70 alone must pass, while beacon 2 at -75 and 6.3 m passes neither test.
        receiver.onReceive(app, scan(beacon(OURS, 1, -75, -71)));  // 1.6 m
        receiver.onReceive(app, scan(beacon(OURS, 2, -75, -59)));  // 6.3 m
        receiver.onReceive(app, scan(beacon(OURS, 3, -70, -40)));  // 32 m
        // Unlike the check-in receiver, this one reports a foreign UUID as not near instead of
        // staying silent.
        receiver.onReceive(app, scan(beacon(OTHER, 4, -40, -40)));
        // With two beacons, only the nearest is reported: beacon 6 at 1 m, while beacon 5 at 6.3 m
        // is dropped.
        receiver.onReceive(app, scan(beacon(OURS, 5, -75, -59), beacon(OURS, 6, -75, -75)));
        assertEquals(List.of("true 1", "false 2", "true 3", "false 4", "true 6"), got);
    }
}
