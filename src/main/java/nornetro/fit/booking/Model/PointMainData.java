/*
 * Groups the four balance logs (point, class, ee, tk) that ResponseData carries as pointLog.
 */
package nornetro.fit.booking.Model;

public class PointMainData {

    public PointLogBean pointLog;
    public ClassLogBean classLog;
    public EeLogBean eeLog;
    public TkLogBean tkLog;

}
