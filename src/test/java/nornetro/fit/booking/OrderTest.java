/*
 * Tests the order screen's list and type filter, including the filter's state across a toolbar
 * reload, and hides the filter when a member has one order. The static ids, titles and pick
 * helpers read rows and drive the spinner, and FilterSpinnerTest and OrderContextTest use them
 * too.
 */
package nornetro.fit.booking;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import nornetro.fit.booking.UI.MainActivity;

public class OrderTest extends AppTestBase {

    @Test
    public void ordersOldestFirstWithTypeFilterThatSurvivesReload() {
        MainActivity main = loginToMain(ONE_GYM);
        View v = open(main, R.id.nav_order).getView();
        RecyclerView list = v.findViewById(R.id.swipe_target);
        Spinner spinner = v.findViewById(R.id.spinner);
        List<String> all = List.of("DAAN6", "DAAN8", "DAAN5", "DAAN2", "DAAN3", "DAAN4", "DAAN1", "DAAN7");
        List<String> titles = List.of("全部", "票券", "私人課程", "單品", "點數", "課程", "團課堂數", "月費", "EE 點數");
        assertEquals(all, ids(list));
        assertShown(spinner);
        assertEquals(titles, titles(spinner));
        pick(spinner, "月費");
        assertEquals(List.of("DAAN1"), ids(list));

        // Reload swaps in a new list object, so a change of identity signals that the reload has
        // finished.
        List<?> before = MainActivity.orders;
        shadowOf(main).clickMenuItem(R.id.action_reload);
        waitFor(() -> MainActivity.orders != before);
        // After reload the filter is back at 全部 with the same titles, and picking 月費 again still
        // works.
        assertEquals(titles, titles(spinner));
        assertEquals(all, ids(list));
        pick(spinner, "月費");
        assertEquals(List.of("DAAN1"), ids(list));
        pick(spinner, "全部");
        assertEquals(all, ids(list));
    }

    @Test
    public void oneOrderShowsNoFilter() {
        MainActivity main = loginToMain(NO_EMAIL);
        View v = open(main, R.id.nav_order).getView();
        assertEquals(List.of("BANQIAO13"), ids(v.findViewById(R.id.swipe_target)));
        // NO_EMAIL's member has a single order, so no type filter is shown.
        assertEquals(View.GONE, v.findViewById(R.id.spinner).getVisibility());
    }

    /** Order numbers of the rows shown. */
    static List<String> ids(RecyclerView list) {
        List<String> ids = new ArrayList<>();
        rows(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            // The "訂單編號：" prefix is removed, leaving just the order number.
            ids.add(((TextView) list.getChildAt(i).findViewById(R.id.order_id_tv)).getText().toString().replace("訂單編號：", ""));
        }
        return ids;
    }

    static List<String> titles(Spinner spinner) {
        List<String> t = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) t.add(spinner.getItemAtPosition(i).toString());
        return t;
    }

    /** Picks the spinner entry as a user does from its drop-down. */
    static void pick(Spinner spinner, String title) {
        spinner.setSelection(titles(spinner).indexOf(title));
        // idle lets the selection listener refilter the list before the caller reads it.
        idle();
    }
}
