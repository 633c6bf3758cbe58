/*
 * Serializable gym settings: identity, rule and address strings plus int limits and flags with
 * field defaults (reservLimit 30, cancelLimit 60, signLimit 60, alarmLeftDay 7, rssi 60, the
 * remaining ints 0); CustomerAtGym nests one.
 */
package nornetro.fit.booking.Model;

import java.io.Serializable;

public class GymData implements Serializable {
    public int reservLimit = 30;
    public int cancelLimit = 60;
    public String gymId;
    public String gymRule;
    public String name;
    public String rootName;
    public String address;
    public int signLimit = 60;
    public int alarmLeftDay = 7;
    public int gcBookingLimit = 0;
    public int rssi = 60;
    public String gymCode;
    public int qrcodeEnable = 0;
    public int fcmEnable = 0;
    public int rpEnable = 0;
    public String appColor;
    public int enterNo=0;
    public int qrcodeGen1=0;
    public int countLogbook = 0;
    public int appShop = 0;

}
