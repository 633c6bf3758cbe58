/*
 * Per-product balance log entry with order id, product name and type, and creation time; pBalance
 * here is an int.
 */
package nornetro.fit.booking.Model;

public class ProClassLog {
    public String pLogId;
    public String productId;
    public int pBalance;
    public String orderId;
    public long createDTUTC;
    public String productName;
    public String productType;

}
