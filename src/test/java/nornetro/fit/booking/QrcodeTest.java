/*
 * Covers both QR flows: the member code the app draws and refreshes, and a gym code the user scans
 * to check in. The member test reads the drawn bitmap back through ZXing, parses it with Gson and
 * checks its ids and check value. It then advances the main looper to prove the image is replaced
 * on the 30th second and not before. The scan test feeds recognition results straight into the
 * scan fragment and checks the message shown and the entry the server records.
 */
package nornetro.fit.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;

import java.time.Duration;

import apiserver.ApiServer;
import nornetro.fit.booking.Model.QrcodeJson;
import nornetro.fit.booking.UI.MainActivity;
import nornetro.fit.booking.UI.Qrcode.QrcodeFragment;
import nornetro.fit.booking.UI.Qrcode.ScanQrcodeFragment;
import nornetro.fit.booking.Util.Helper;

/** The member QR code and scanning a gym's QR code. */
public class QrcodeTest extends AppTestBase {

    /**
     * Assumes the ImageView holds a BitmapDrawable; any other drawable fails with
     * ClassCastException.
     */
    private static Bitmap image(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /**
     * Copies the bitmap's ARGB pixels into a row-major int array of width times height, so
     * RGBLuminanceSource can read it for the QR decoder.
     */
    private static QrcodeJson decode(Bitmap b) throws Exception {
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
        QrcodeJson code = new Gson().fromJson(text, QrcodeJson.class);
        assertEquals("cu-1", code.customerId);
        assertEquals("gym-daan", code.gymId);
        // The check value is the MD5 of the code's UTC value placed between a fixed prefix and
        // suffix, so it changes with every new UTC.
        assertEquals(Helper.getMd5("NORNETRO" + code.UTC + "QRCODE"), code.MD);
        return code;
    }

    @Test
    public void memberCodeRenewedEvery30s() throws Exception {
        MainActivity main = loginToMain(ONE_GYM);
        QrcodeFragment f = open(main, R.id.nav_qr_code);
        ImageView view = f.requireView().findViewById(R.id.ivCode);
        Bitmap first = image(view);
        long utc = decode(first).UTC;
        // UTC is in seconds, so the clock in milliseconds is divided by 1000; a 5-second margin
        // allows for the time spent logging in.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - utc) < 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        // After 29 seconds the view must still hold the same Bitmap instance, not merely an equal
        // image.
        assertSame(first, image(view));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Bitmap next = image(view);
        assertNotSame(first, next);
        // The comparison uses >= because the looper's advanced time and the wall clock may give
        // the same second.
        assertTrue(decode(next).UTC >= utc);
    }

    @Test
    public void scannedGymCodeChecksIn() {
        MainActivity main = loginToMain(ONE_GYM);
        ScanQrcodeFragment f = open(main, R.id.nav_qr_code_old);
        // A URL-shaped result is not in the gym-code form and must show the error message without
        // posting anything.
        f.onQRCodeRecognition(new Result("https://example.com/gym-daan", null, null, BarcodeFormat.QR_CODE));
        assertEquals(app.getString(R.string.qrcode_error), CoachTest.message());
        // The accepted form is a key followed by '=' and the gym id; the check-in is then posted
        // to the server.
        f.onQRCodeRecognition(new Result("MOHOTID=gym-daan", null, null, BarcodeFormat.QR_CODE));
        waitFor(() -> CoachTest.message().equals(app.getString(R.string.success_scan_qr_code)));
        assertEquals(1, server.entries.size());
        ApiServer.Entry e = server.entries.get(0);
        // The three fields are joined into one string so a single assertion shows every field when
        // any of them is wrong.
        assertEquals("cu-1 gym-daan qrcode", e.customerId + " " + e.gymId + " " + e.via);
    }
}
