/*
 * Checks that getMd5 returns lowercase, zero-padded hex, and how checkNewsMD5 answers across
 * repeated calls.
 */
package nornetro.fit.booking.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import nornetro.fit.booking.AppTestBase;

/** Helper.getMd5 (QR code check value) and checkNewsMD5 (news changed since the last call). */
public class HelperMd5Test extends AppTestBase {

    @Test
    public void md5IsLowerHexWithZeroPadding() {
        // The empty string and "abc" pin the exact hex output, and the Chinese input checks that
        // multi-byte text hashes to a fixed value.
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", Helper.getMd5(""));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Helper.getMd5("abc"));
        assertEquals("a323f981d638c7cd29147dc717b73fbc", Helper.getMd5("健身預約"));
    }

    @Test
    public void newsHashComparesWithPreviousContent() {
        assertTrue(Helper.checkNewsMD5("a"));
        assertTrue(Helper.checkNewsMD5("a"));
        // Changed content returns false; repeating "b" returns true because its hash was stored by
        // the previous call.
        assertFalse(Helper.checkNewsMD5("b"));
        assertTrue(Helper.checkNewsMD5("b"));
    }
}
