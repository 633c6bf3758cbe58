/*
 * Tests NorneTroApplication's static booking state and gym selection. The tests cover the
 * over-limit flag for given counts and limits, the booked count after a real login, and
 * serializing a member record that holds a day off. They also cover how Helper.checkSelectGym,
 * setSelectGym, setSelectGymNoSave and logout decide which gym getSelectGym returns. Saved and
 * unsaved selections are told apart by calling setSelectGymNoSave(null) and then reading the
 * result back.
 */
package nornetro.fit.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.List;

import nornetro.fit.booking.Model.CustomerAtGym;
import nornetro.fit.booking.Model.GymData;
import nornetro.fit.booking.Util.Helper;

/** NorneTroApplication's booking-limit flag and the selected gym saved and reloaded. */
public class GymSelectionTest extends AppTestBase {

    /**
     * Builds a bare CustomerAtGym with only gymData's id and name set; customerData stays unset.
     */
    private static CustomerAtGym gym(String id, String name) {
        CustomerAtGym gym = new CustomerAtGym();
        gym.gymData = new GymData();
        gym.gymData.gymId = id;
        gym.gymData.name = name;
        return gym;
    }

    @Test
    public void overBookingWhenPositiveLimitReached() {
        // Each case is booked, limit, expected. For example, {4, 3, 1} is over because 4 reaches
        // the limit of 3. {5, 0, 0} and {5, -1, 0} show that a zero or negative limit never sets
        // the flag, however many classes are booked.
        int[][] cases = {{3, 3, 1}, {2, 3, 0}, {4, 3, 1}, {0, 1, 0}, {5, 0, 0}, {5, -1, 0}}; // booked, limit, over
        for (int[] c : cases) {
            // The count is written first because the flag is read right after
            // setOverBookingClassType, so that call has to reflect the new count.
            NorneTroApplication.bookingClass = c[0];
            NorneTroApplication.setOverBookingClassType(c[1]);
            // Arrays.toString(c) as the message names the failing case.
            assertEquals(Arrays.toString(c), c[2] == 1, NorneTroApplication.isOverBookingClass);
        }
    }

    @Test
    public void heldClassesOverDoNotCount() {
        loginToMain(ONE_GYM); // cu-1 holds 2 classes ahead, 1 started and 2 over; gym-daan's limit is 3
        // Only the 2 classes ahead are counted, and 2 is under the limit of 3, so the flag stays
        // off.
        assertEquals(2, NorneTroApplication.bookingClass);
        assertFalse(NorneTroApplication.isOverBookingClass);
    }

    @Test
    public void memberWithDayOffCanBeSerialized() throws Exception {
        typeLogin(TWO_GYMS); // a day off at gym-xinyi
        nextActivity();
        CustomerAtGym xinyi = NorneTroApplication.getAllGymData().get(1);
        assertNotNull(xinyi.customerData.dayOffObj);
        // writeObject throws if anything the object reaches, such as dayOffObj, is not
        // Serializable. The test passes by not throwing, and the written bytes are discarded.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(xinyi);
    }

    @Test
    public void selectedGymSavedAndReloaded() {
        List<CustomerAtGym> gyms = List.of(gym("g1", "一館"), gym("g2", "二館"));
        // No gym has been saved yet, so the check returns false.
        assertFalse(Helper.checkSelectGym(gyms));
        NorneTroApplication.setSelectGym(gyms.get(1));
        // As the asserts below show, passing null makes getSelectGym return the saved gym, so this
        // reads back what setSelectGym persisted.
        NorneTroApplication.setSelectGymNoSave(null);
        assertEquals("二館", NorneTroApplication.getSelectGym().gymData.name);
        // A choice made without saving is dropped by the null reload, which brings back the saved
        // 二館.
        NorneTroApplication.setSelectGymNoSave(gyms.get(0));
        NorneTroApplication.setSelectGymNoSave(null);
        assertEquals("二館", NorneTroApplication.getSelectGym().gymData.name);
        // The saved id g2 is still listed, so the check returns true and also stores the renamed
        // entry, which is read back at the next assert.
        assertTrue(Helper.checkSelectGym(List.of(gym("g1", "一館"), gym("g2", "二館新"))));
        NorneTroApplication.setSelectGymNoSave(null);
        assertEquals("二館新", NorneTroApplication.getSelectGym().gymData.name);
        // The saved id is absent from the list, so the check fails.
        assertFalse(Helper.checkSelectGym(List.of(gym("g3", "三館"))));
        Helper.logout();
        NorneTroApplication.setSelectGymNoSave(null);
        assertNull(NorneTroApplication.getSelectGym());
    }
}
