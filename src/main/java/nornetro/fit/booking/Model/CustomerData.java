/*
 * Serializable customer summary held by CustomerAtGym; unlike CustomerBean, status is a String,
 * gymIds and dayOffLog are untyped Object lists, and dayOff starts at 0.
 */
package nornetro.fit.booking.Model;

import java.io.Serializable;
import java.util.List;

public class CustomerData implements Serializable {
    public String email;
    public String username;
    public String id;
    public String status;
    public String rootGym;
    public String signPassword;
    public List<Object> gymIds;
    public List<Object> dayOffLog;
    public int dayOff = 0;
    public DayOffObj dayOffObj;

}
