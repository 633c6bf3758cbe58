/*
 * Request fields for customer, gym, product, worksheet, order and device values; appToken is
 * filled from Helper.getToken(null) when the object is built, and numP starts at 0.
 */
package nornetro.fit.booking.Model;

import nornetro.fit.booking.Util.Helper;

public class SendDataObject {

    public String productId;
    public String signHex;
    public String type;
    public String socialId;
    public String signPassword;
    public String customerId;
    public String gymId;
    public String statusKey;
    public String opUserId;
    public String phone;
    public String startDate;
    public String fcmToken;
    /**
     * The initializer runs on each construction, so the token is read when the object is created,
     * not when it is sent.
     */
    public String appToken = Helper.getToken(null);
    public int numP = 0;
    public String worksheetId;
    public String coachIds;
    public long ttl;
    public String orderId;
    public String groupClassId;
    public String deviceType;
    public int inDays;
    public int major;
    public int minor;
}
