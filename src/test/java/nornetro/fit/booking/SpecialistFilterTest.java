/*
 * Exercises the search box on the specialist picker against a fixed table of queries and expected
 * rows. An extra "erp" coach with a Latin full name is added to the server first, so case folding
 * can be checked. Each case sets the text, then waits for the list to match.
 */
package nornetro.fit.booking;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.util.List;

import apiserver.ApiServer;
import nornetro.fit.booking.UI.Store.SelectSpecialistActivity;

/** The specialist search: trimmed, case-insensitive substring of the full name; empty shows all. */
public class SpecialistFilterTest extends AppTestBase {

    @Test
    public void searchFiltersByName() {
        // Adding this entry before login makes the list show four rows instead of three, with
        // "Joanna Lin" last.
        ApiServer.Coach erp = new ApiServer.Coach();
        erp.id = "op-9";
        erp.gymId = "gym-daan";
        erp.kind = "erp";
        erp.fullName = "Joanna Lin";
        server.coaches.put(erp.id, erp);
        loginToMain(ONE_GYM);
        SelectSpecialistActivity select = launch(new Intent(app, SelectSpecialistActivity.class));
        RecyclerView list = select.findViewById(R.id.swipe_target);
        waitFor(() -> list.getAdapter() != null);
        EditText search = select.findViewById(R.id.search_et);
        // Each case is the query followed by the expected rows: " 建 " checks trimming, "joANNA"
        // checks case folding, and "xyz" has no expected rows, so the list must be empty.
        String[][] cases = {{" 建 ", "吳建宏|"}, {"joANNA", "Joanna Lin|"}, {"不指定", "不指定專員|"}, {"xyz"},
                {"", "不指定專員|", "黃怡君|", "吳建宏|", "Joanna Lin|"}};
        for (String[] c : cases) {
            search.setText(c[0]);
            // subList(1, length) drops the query; for {"xyz"} this gives an empty list.
            List<String> want = List.of(c).subList(1, c.length);
            try {
                waitFor(() -> rows(list).equals(want));
            } finally {
                assertEquals(c[0], want, rows(list));
            }
        }
    }
}
