/*
 * Checks dp and px conversion both ways at xhdpi, where the density is 2.
 */
package nornetro.fit.booking.Util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Helper.dp2px (BaseDialog's sizes) and px2dp on a display of density 2. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class HelperDimensionTest {

    @Test
    public void dpAndPxFollowTheDensity() {
        // 20 dp times density 2 gives 40 px, and px2dp divides back to 20.
        assertEquals(40, Helper.dp2px(20));
        assertEquals(20, Helper.px2dp(40));
    }
}
