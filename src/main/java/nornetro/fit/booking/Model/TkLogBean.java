/*
 * Float balance with a String log id, nested in PointMainData as tkLog.
 */
package nornetro.fit.booking.Model;

public class TkLogBean {
    public float pBalance;
    public String pLogId;
}
