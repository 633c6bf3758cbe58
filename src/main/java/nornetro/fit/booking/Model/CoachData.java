/*
 * Serializable record of a coach's names, profession, introduction and image file name, nested in
 * worksheets, coach schedules and responses.
 */
package nornetro.fit.booking.Model;

import java.io.Serializable;

public class CoachData implements Serializable {
    public String id;
    public String nickName;
    public String fullName;
    public String profession;
    public String introduction;
    public String imageFileName;

}
