/*
 * Covers coach worksheets and coach lists from MainActivity after a one-gym login: the coach-class
 * list's order and filtering, signing a class with the member's sign password, adding a class to
 * the calendar, and opening coach profiles. Rows are located by worksheet date and start time from
 * the server's coachWs records. Dialogs and toasts are read through Robolectric's latest-shown
 * shadows, and server state (worksheet state, order balance) confirms each action. Calendar tests
 * install the Cal provider before login, so its permissions and calendar row are already in place.
 */
package nornetro.fit.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import apiserver.ApiServer;
import nornetro.fit.booking.Model.CoachData;
import nornetro.fit.booking.UI.CoachData.CoachDataActivity;
import nornetro.fit.booking.UI.MainActivity;

/** Coach classes, coach lists and the coach profile. */
public class CoachTest extends AppTestBase {

    private RecyclerView list(MainActivity main, int navId, int listId) {
        // Returns only once the list has an adapter; callers then read rows from it.
        RecyclerView list = open(main, navId).requireView().findViewById(listId);
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    /** The row of a worksheet, told by its date and start. */
    private View row(RecyclerView list, String wsId) {
        ApiServer.CoachWs w = server.coachWs.get(wsId);
        // rows returns texts in child order, so index i also picks child i. The start time is
        // matched with its trailing " - " so that it is not confused with an end time. Returns
        // null when no row matches, which the listing test uses to show ws-5 is absent.
        List<String> texts = rows(list);
        for (int i = 0; i < texts.size(); i++) {
            if (texts.get(i).contains(w.scheduleDate) && texts.get(i).contains(w.scheduleAt + " - ")) return list.getChildAt(i);
        }
        return null;
    }

    private static AlertDialog dialog() {
        // Cast to the androidx AlertDialog so its buttons can be fetched; any other kind of latest
        // dialog throws ClassCastException.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The message of the latest dialog shown. */
    static String message() {
        // Empty when the latest dialog has no standard message view.
        TextView m = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return m == null ? "" : m.getText().toString();
    }

    private void sign(View row) {
        row.findViewById(R.id.check_in_bt).performClick();
        // The confirmation message is the string resource formatted with the fixed coach name. The
        // negative button is the one the test follows with a change on the server.
        assertEquals(app.getString(R.string.check_coach_dialog_context, "陳凱文"), message());
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    }

    @Test
    public void coachClassesListedAndSigned() {
        MainActivity main = loginToMain(ONE_GYM);
        RecyclerView list = list(main, R.id.nav_coach_booking, R.id.swipe_target);
        View soon = row(list, "ws-1"), later = row(list, "ws-3");
        // ws-1 is listed before ws-3, and ws-5 not at all. Without calendar() no permission is
        // granted, and here ws-3's calendar button is not shown.
        assertTrue(list.indexOfChild(soon) < list.indexOfChild(later));
        assertNull(row(list, "ws-5"));
        assertTrue(texts(soon).contains("私人教練課|") && texts(soon).contains("教練：Kevin|"));
        assertShown(soon.findViewById(R.id.check_in_bt));
        assertFalse(later.findViewById(R.id.calender_bt).isShown());

        ApiServer.Member at = server.customers.get("cu-1").at.get(0);
        // A sign password of 0000 ends in the server-error toast and leaves ws-1 open. 1234 closes
        // it and brings order od-3 to 6.
        at.signPassword = "0000";
        sign(soon);
        waitFor(() -> app.getString(R.string.server_error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("open", server.coachWs.get("ws-1").state);

        at.signPassword = "1234";
        sign(soon);
        waitFor(() -> message().equals(app.getString(R.string.check_coach_done_dialog_context)));
        assertEquals("closed", server.coachWs.get("ws-1").state);
        assertEquals(6, server.orders.get("od-3").left, 0);
        // Dismissing the done dialog reloads the list, signalled by a new adapter instance. After
        // that, ws-1 shows its done marker.
        RecyclerView.Adapter<?> before = list.getAdapter();
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> list.getAdapter() != before);
        assertShown(row(list, "ws-1").findViewById(R.id.check_done_bt));
    }

    @Test
    public void coachClassToCalendarAndCoachProfile() {
        Cal cal = calendar();
        MainActivity main = loginToMain(ONE_GYM);
        RecyclerView list = list(main, R.id.nav_coach_booking, R.id.swipe_target);
        View later = row(list, "ws-3");
        View add = later.findViewById(R.id.calender_bt);
        // Adding to the calendar toasts success and hides the button. The event's CALENDAR_ID is
        // 7, the _id of Cal's only calendar row, and the event lasts one hour with a 60-minute
        // reminder.
        add.performClick();
        assertEquals(app.getString(R.string.add_to_calender_success), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isShown());
        ContentValues event = cal.events.get(0);
        assertEquals(server.coachWs.get("ws-3").start, (long) event.getAsLong(CalendarContract.Events.DTSTART));
        assertEquals(server.coachWs.get("ws-3").start + 3600000L, (long) event.getAsLong(CalendarContract.Events.DTEND));
        assertEquals("7", event.getAsString(CalendarContract.Events.CALENDAR_ID));
        assertEquals(60, (int) cal.reminders.get(0).getAsInteger(CalendarContract.Reminders.MINUTES));

        later.findViewById(R.id.coach_ll).performClick();
        assertEquals("Kevin", profile(nextActivity()).nickName);
    }

    @Test
    public void noOwnedCalendarGetsNoEvent() {
        Cal cal = calendar();
        // With the calendar owned by another account, the tap writes no event and leaves the
        // button disabled.
        cal.owned = false;
        View add = row(list(loginToMain(ONE_GYM), R.id.nav_coach_booking, R.id.swipe_target), "ws-3").findViewById(R.id.calender_bt);
        add.performClick();
        assertTrue(cal.events.isEmpty());
        assertFalse(add.isEnabled());
    }

    private static CoachData profile(Intent intent) {
        // Asserts the intent targets CoachDataActivity before reading the CoachData extra.
        assertEquals(CoachDataActivity.class.getName(), intent.getComponent().getClassName());
        return (CoachData) intent.getSerializableExtra("COACHDATA");
    }

    @Test
    public void coachListsOpenProfiles() {
        MainActivity main = loginToMain(ONE_GYM);
        RecyclerView priv = list(main, R.id.nav_coach, R.id.coach_rv);
        // The private list holds one coach and the group list three; each row is the nickname
        // followed by the specialties.
        assertEquals(List.of("Kevin|重量訓練、體態雕塑|"), rows(priv));
        priv.getChildAt(0).performClick();
        assertEquals("co-1", profile(nextActivity()).id);
        RecyclerView group = list(main, R.id.nav_coach_group, R.id.coach_rv);
        assertEquals(List.of("Kevin|重量訓練、體態雕塑|", "Amy|瑜珈、皮拉提斯|", "周杰|飛輪、拳擊有氧|"), rows(group));
    }

    @Test
    public void coachProfileShown() {
        MainActivity main = loginToMain(ONE_GYM);
        RecyclerView group = list(main, R.id.nav_coach_group, R.id.coach_rv);
        // rows lays the list out first, so that child 2 exists to be tapped.
        rows(group);
        group.getChildAt(2).performClick();
        CoachDataActivity coach = launch(nextActivity());
        // The launched profile uses the nickname as its action bar title, and the name view's
        // parent shows the name, specialties and a short bio.
        assertEquals("周杰", coach.getSupportActionBar().getTitle());
        assertEquals("周杰|飛輪、拳擊有氧|前拳擊選手。|", texts((View) coach.findViewById(R.id.coach_name_tv).getParent()));
    }
}
