/*
 * Serializable group-class worksheet entry: schedule date, start, duration, coach, title and
 * state, a customer limit and current count (both starting at 0), a count type and float count
 * number, several int counters, allowed product ids and the nested coach. ResponseData carries
 * three lists of these.
 */
package nornetro.fit.booking.Model;

import java.io.Serializable;
import java.util.List;

public class GymGroupWorkSheet implements Serializable {
    public String id;
    public String gymId;
    public String rootGym;
    public String scheduleDate;
    public int duration;
    public String scheduleAt;
    public String coachId;
    public String note;
    public String title;
    public String subTitle;
    public String state;
    public int cusLimit = 0;
    public int rCustNow = 0;
    public int color;

    public long ttl;
    public long createDTUTC;
    public String createBy;
    public String reserve;
    public String countType;
    public float countNumber;
    public int lock = 0;
    public int rCf = 0;
    public int rOk;
    public int rEd;
    public int rCode;
    public int purchaseCount;
    public List<String> productIds;

    public CoachData coachData;

}
