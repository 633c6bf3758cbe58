/*
 * Holds customer and gym ids, a long UTC and an MD string; UTC and MD keep upper-case field names.
 */
package nornetro.fit.booking.Model;

public class QrcodeJson {
    public String customerId;
    public String gymId;
    public long UTC;
    public String MD;

}
