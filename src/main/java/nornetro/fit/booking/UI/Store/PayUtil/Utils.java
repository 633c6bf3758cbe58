/*
 * Reads the stream to its end in 1024-byte chunks and returns every byte read as one array. The
 * stream is left open, and any IOException from read propagates to the caller.
 */
package nornetro.fit.booking.UI.Store.PayUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

class Utils {
    static byte[] consumeInputStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int read;
        while (true) {
            read = inputStream.read(buffer);
            if (read != -1) {
                baos.write(buffer, 0, read);
            }
            else {
                break;
            }
        }
        return baos.toByteArray();
    }
}
