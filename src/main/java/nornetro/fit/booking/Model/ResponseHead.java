/*
 * Outer wrapper whose single response field holds the ResponseData.
 */
package nornetro.fit.booking.Model;

public class ResponseHead {
    public ResponseData response;
}
