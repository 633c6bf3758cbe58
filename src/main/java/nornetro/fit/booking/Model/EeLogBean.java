/*
 * Float balance with a String log id, nested in PointMainData as eeLog; ClassLogBean uses an int
 * id instead.
 */
package nornetro.fit.booking.Model;

public class EeLogBean {

    public float pBalance;
    public String pLogId;
}
