/*
 * Holds a float balance and an int log id; PointMainData nests it as classLog.
 */
package nornetro.fit.booking.Model;

public class ClassLogBean {

    public float pBalance;
    public int pLogId;

}
