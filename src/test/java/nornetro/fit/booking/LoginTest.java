/*
 * Tests the login and venue flow against the fake server. The flow starts either from typed logins
 * with the fixture member arrays or from a fresh launcher start after a saved login. Each test
 * reads the intent the code under test started next and compares its class name with MAIN or
 * VENUES. It launches that intent when the following screen must be driven. pick drives
 * SelectVenueActivity's list. The server's gyms and memberships are edited between steps to check
 * that a relaunch refreshes saved data.
 */
package nornetro.fit.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import nornetro.fit.booking.UI.LoadingActivity;
import nornetro.fit.booking.UI.Login.LoginActivity;
import nornetro.fit.booking.UI.MainActivity;
import nornetro.fit.booking.UI.Venue.SelectVenueActivity;
import nornetro.fit.booking.Util.Helper;

/** Launch with a saved login, login, select venue. */
public class LoginTest extends AppTestBase {
    private static final String MAIN = MainActivity.class.getName(), VENUES = SelectVenueActivity.class.getName();

    /**
     * Runs before each test, so the calendar permissions are already held when the screens start.
     */
    @Before
    public void grant() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
    }

    private static String name(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /**
     * Starts LoadingActivity as a home-screen launch would and returns the intent it started in
     * turn.
     */
    private Intent launcher() {
        launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, LoadingActivity.class));
        return nextActivity();
    }

    /** Shows the venue list of the two-gym member, taps a row; the next screen's intent. */
    private Intent pick(Intent venues, int row) {
        assertEquals(VENUES, name(venues));
        RecyclerView list = ((Activity) launch(venues)).findViewById(R.id.venue_rcv);
        assertEquals(List.of("諾特健身 大安館|", "諾特健身 信義館|"), rows(list));
        // Tapping a row selects that gym and starts the next screen, whose intent is returned.
        list.getChildAt(row).performClick();
        return nextActivity();
    }

    @Test
    public void launcherWithSavedLoginRefreshesGymsAndOpensMain() {
        typeLogin(ONE_GYM);
        assertEquals(MAIN, name(nextActivity()));
        // The gym is renamed on the server after login. The null reload then makes the selection
        // come from saved state, so both asserts pass only if the relaunch refreshed the gym list
        // and the saved selection.
        server.gyms.get("gym-daan").name = "大安新館";
        NorneTroApplication.setSelectGymNoSave(null);
        assertEquals(MAIN, name(launcher()));
        assertEquals("大安新館", NorneTroApplication.getAllGymData().get(0).gymData.name);
        assertEquals("大安新館", NorneTroApplication.getSelectGym().gymData.name);
    }

    @Test
    public void launcherWithSavedGymNoLongerListedOpensSelectVenue() {
        typeLogin(TWO_GYMS);
        assertEquals(MAIN, name(pick(nextActivity(), 1)));
        // The member's second membership moves to gym-banqiao, so the saved Xinyi gym is no longer
        // listed and the launcher falls back to the venue list with the new gym.
        server.customers.get("cu-2").at.get(1).gymId = "gym-banqiao"; // left Xinyi, joined Banqiao
        Intent next = launcher();
        assertEquals(VENUES, name(next));
        assertEquals(List.of("諾特健身 大安館|", "諾特健身 板橋館|"), rows(((Activity) launch(next)).findViewById(R.id.venue_rcv)));
    }

    @Test
    public void loginChecksIdAndPhone() {
        // An empty id and a five-digit phone both fail, so both messages appear, id first, as
        // errors joins them.
        LoginActivity login = typeLogin(new String[]{"", "09123"});
        assertEquals(app.getString(R.string.id_error) + app.getString(R.string.phone_error), errors(login));
        login = typeLogin(new String[]{"A323456789", ONE_GYM[1]});
        assertEquals(app.getString(R.string.id_error), errors(login));
        // After idling, no token was issued and no activity started, so a validation failure sends
        // no login request.
        idle();
        assertTrue(server.tokens.isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private static String errors(LoginActivity login) {
        // + "" turns the first CharSequence into a String before the second is appended.
        return ((TextView) login.findViewById(R.id.id_error_tv)).getText() + "" + ((TextView) login.findViewById(R.id.phone_error_tv)).getText();
    }

    @Test
    public void oneGymOpensMain() {
        typeLogin(ONE_GYM);
        assertEquals(MAIN, name(nextActivity()));
        assertEquals("cu-1", Helper.getUserID(app));
        assertEquals("gym-daan", NorneTroApplication.getSelectGym().gymData.gymId);
    }

    @Test
    public void severalGymsOpenSelectVenue() {
        typeLogin(TWO_GYMS);
        Intent next = nextActivity();
        assertEquals(VENUES, name(next));
        // The token extra maps to cu-2 on the server, but the user id is not stored until a venue
        // is picked (asserted in selectVenuePicksGymAndMainSwitchesIt).
        assertEquals("cu-2", server.tokens.get(next.getStringExtra("token")));
        assertNull(Helper.getUserID(app));
    }

    @Test
    public void noGymShowsDialog() {
        typeLogin(NO_GYM);
        // The login answer arrives asynchronously, so the test waits for the dialog before reading
        // it.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(app.getString(R.string.no_gym_error)));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void wrongPhoneShowsLoginFailed() {
        typeLogin(new String[]{ONE_GYM[0], "0900000000"});
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        android.app.AlertDialog d = (android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.login_error), shadowOf(d).getMessage());
        // The OK button is readable: its text colour is not the dialog's background colour.
        Drawable back = ((InsetDrawable) d.getWindow().getDecorView().getBackground()).getDrawable();
        assertNotEquals(((GradientDrawable) back).getColor().getDefaultColor(), d.getButton(DialogInterface.BUTTON_NEGATIVE).getCurrentTextColor());
    }

    @Test
    public void selectVenuePicksGymAndMainSwitchesIt() {
        typeLogin(TWO_GYMS);
        Intent next = pick(nextActivity(), 1);
        assertEquals("gym-xinyi", NorneTroApplication.getSelectGym().gymData.gymId);
        assertEquals("cu-2", Helper.getUserID(app));
        MainActivity main = launch(next);
        // The select-venue entry reopens the same two-row list, and picking row 0 switches the
        // selection back to gym-daan.
        main.homeItemClick(R.id.nav_select_venue);
        assertEquals(MAIN, name(pick(nextActivity(), 0)));
        assertEquals("gym-daan", NorneTroApplication.getSelectGym().gymData.gymId);
    }
}
