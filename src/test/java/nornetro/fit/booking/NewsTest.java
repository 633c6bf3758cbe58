/*
 * Tests the gym news screen. The static news helper opens the screen and waits for its adapter,
 * and viewed drains started intents down to the links opened. NewsRulesTest uses both helpers as
 * well. The test checks the row order, that reopening the screen after the server's news is
 * cleared still shows the first fetch, and which row taps open a link.
 */
package nornetro.fit.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import nornetro.fit.booking.UI.MainActivity;

/** Gym news. */
public class NewsTest extends AppTestBase {

    static RecyclerView news(AppTestBase t, MainActivity main) {
        RecyclerView list = t.open(main, R.id.nav_venue_news).requireView().findViewById(R.id.news_list);
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    /** Links the app opened since the last call (other starts, such as permission requests, left out). */
    static List<String> viewed(Application app) {
        List<String> out = new ArrayList<>();
        // Reads every pending started intent and keeps only ACTION_VIEW data. Inserting at the
        // front reverses the order in which the intents are read.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_VIEW.equals(i.getAction())) out.add(0, i.getDataString());
        }
        return out;
    }

    @Test
    public void newsNewestFirstFetchedOnceValidLinksOpen() {
        MainActivity main = loginToMain(ONE_GYM);
        String[] titles = {"週日設備保養", "月費方案限時優惠", "新課程上線", "會員日"};
        List<String> rows = rows(news(this, main));
        assertEquals(titles.length, rows.size());
        for (int i = 0; i < titles.length; i++) assertTrue(rows.get(i), rows.get(i).startsWith(titles[i] + "|"));

        // With the server's news cleared, identical rows on return show the list was not fetched
        // again.
        server.news.clear();
        open(main, R.id.nav_home);
        RecyclerView list = news(this, main);
        assertEquals(rows, rows(list));

        // Three rows are tapped, but only one link, row 1's contract page, is expected to open.
        for (int i : new int[]{0, 1, 3}) list.getChildAt(i).performClick();
        assertEquals(List.of(server.base + "contract/DAAN/month"), viewed(app));
    }
}
