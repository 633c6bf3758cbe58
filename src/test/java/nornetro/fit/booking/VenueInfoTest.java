/*
 * Logs in with one gym, opens the regulation page and the venue page from the main screen's
 * navigation, and compares all texts shown on each page, as gathered by texts, against fixed
 * strings.
 */
package nornetro.fit.booking;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import nornetro.fit.booking.UI.MainActivity;

/** Gym rules and the venue introduction. */
public class VenueInfoTest extends AppTestBase {

    @Test
    public void gymRulesShowLimitsAndRules() {
        MainActivity main = loginToMain(ONE_GYM);
        assertEquals("預約截止：課程開始前 30 分鐘\n取消截止：課程開始前 60 分鐘\n簽到時限：60 分鐘|"
                        + "1. 請攜帶毛巾入場。\n2. 團課開始後十分鐘不得進場。\n3. 器材使用後請歸位。|",
                texts(open(main, R.id.nav_regulation).requireView()));
    }

    @Test
    public void venueIntroductionShown() {
        MainActivity main = loginToMain(ONE_GYM);
        assertEquals("場館介紹|", texts(open(main, R.id.nav_venue).requireView()));
    }
}
