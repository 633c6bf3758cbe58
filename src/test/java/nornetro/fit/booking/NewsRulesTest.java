/*
 * Replaces the server's news with four items and checks that the list orders them newest first,
 * using modification time when it is set and creation time otherwise.
 */
package nornetro.fit.booking;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;

/** News order: newest first by modification time, creation time for items never modified (links: NewsTest). */
public class NewsRulesTest extends AppTestBase {

    @Test
    public void newestFirstByModifiedElseCreated() {
        server.news.clear();
        for (int i = 0; i < 4; i++) {
            ApiServer.News n = new ApiServer.News();
            n.gymId = "gym-daan";
            n.title = "n" + i;
            n.hoursAgo = 100 - i;
            // Only even items are modified: n0 at 10 hours ago and n2 at 8. The odd items keep
            // their creation times, n1 at 99 and n3 at 97. Sorting by hours ago gives n2, n0, n3,
            // n1.
            if (i % 2 == 0) n.modifiedHoursAgo = 10 - i;
            server.news.add(n);
        }
        List<String> titles = new ArrayList<>();
        // Each row's text before the first '|' is the title.
        for (String row : rows(NewsTest.news(this, loginToMain(ONE_GYM)))) titles.add(row.substring(0, row.indexOf('|')));
        assertEquals(List.of("n2", "n0", "n3", "n1"), titles);
    }
}
