/*
 * Float balance with a String log id, nested in PointMainData as pointLog.
 */
package nornetro.fit.booking.Model;

public class PointLogBean {

    public float pBalance;
    public String pLogId;
}
