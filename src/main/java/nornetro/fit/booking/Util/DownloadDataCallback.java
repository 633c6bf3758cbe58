/*
 * Callback that receives the result of a server request as a plain Object.
 */
package nornetro.fit.booking.Util;

public interface DownloadDataCallback {
    void serverRequest_Callback(Object ResultObj);
}
