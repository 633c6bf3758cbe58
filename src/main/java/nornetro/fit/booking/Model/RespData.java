/*
 * Holds a version, merchant id and merchant order number, url, TradeInfo and TradeSha strings and
 * an order id; ResponseData carries it as resp.
 */
package nornetro.fit.booking.Model;

public class RespData {
    public double Version;
    public String MerchantID;
    public String MerchantOrderNo;
    public String url;
    public String TradeInfo;
    public String TradeSha;
    public String orderId;

}
