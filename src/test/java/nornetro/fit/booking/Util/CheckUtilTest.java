/*
 * Table tests for CheckUtil's validators. Each value is run through one predicate, with the value
 * as the failure message. The cases fix accepted shapes and the rejects around them, plus the
 * colour fallback.
 */
package nornetro.fit.booking.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CheckUtilTest {
    private final CheckUtil check = CheckUtil.getInstance();

    /**
     * Uses the value as the assertion message, so a failure names the input that broke the rule.
     */
    private static void each(String[] values, java.util.function.Predicate<String> rule, boolean expected) {
        for (String value : values) assertEquals(value, expected, rule.test(value));
    }

    @Test
    public void idNumbersNewAndOldForm() {
        // Both a letter with nine digits and two letters with eight digits pass, in either case.
        each(new String[]{"A123456789", "b223456782", "AB12345678", "ab12345678"}, check::checkIDNo, true);
        // A value of the right length can still fail, as "A323456789" does; too short, too long, a
        // leading digit or a trailing letter also fail.
        each(new String[]{"", "A323456789", "A12345678", "A1234567890", "1123456789", "A12345678X", "ABC1234567"}, check::checkIDNo, false);
    }

    @Test
    public void coloursKeepHexOrFallBack() {
        for (String colour : new String[]{"#FF00897B", "#00897b"}) assertEquals(colour, CheckUtil.checkColor(colour));
        // A bare hex string of six or eight digits gets a '#' added and keeps its case.
        assertEquals("#3949AB", CheckUtil.checkColor("3949AB"));
        assertEquals("#ff3949ab", CheckUtil.checkColor("ff3949ab"));
        for (String colour : new String[]{null, "", "not-a-colour", "#12345", "#1234567", "#FF00897B0", "##00897B"}) {
            // Null, empty, non-hex, wrong lengths and a doubled '#' all fall back to the same
            // colour.
            assertEquals("#FF00CACA", CheckUtil.checkColor(colour));
        }
    }

    @Test
    public void urls() {
        // Any scheme with a host passes, ftp included.
        each(new String[]{"https://example.com/news?id=1", "http://127.0.0.1:18080/contract/DAAN/month", "ftp://a.b/c"}, check::checkURL, true);
        // A missing scheme, an empty host, a mailto address and a space in the path all fail.
        each(new String[]{"www.not-a-full-url", "https://", "mailto:a@b.c", "https://example.com/a b", ""}, check::checkURL, false);
    }

    @Test
    public void passwordNeedsLettersAndDigits() {
        // Lengths 8 to 15 pass when letters and digits are both present.
        each(new String[]{"abc12345", "A1b2C3d4E5f6G7h", "1234567a"}, check::checkPW, true);
        // Seven or sixteen characters fail, as do only digits, only letters or an underscore.
        each(new String[]{"abc1234", "A1b2C3d4E5f6G7h8", "12345678", "abcdefgh", "abc_12345", ""}, check::checkPW, false);
    }

    @Test
    public void beaconUuidWithOrWithoutDashes() {
        each(new String[]{"69d9fdd7-24fa-4987-aa3f-43b5f4cabcbf", "69d9fdd724fa4987aa3f43b5f4cabcbf"}, check::checkNornetroUUID, true);
        // A value differing only in its last digit fails, so the check compares against one fixed
        // id, not just the format.
        each(new String[]{"69d9fdd7-24fa-4987-aa3f-43b5f4cabcbe", ""}, check::checkNornetroUUID, false);
    }
}
