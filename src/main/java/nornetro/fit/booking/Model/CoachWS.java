/*
 * One coach schedule entry with date, start, duration, coach, gym, title and state, plus nested
 * coach, order and customer records; ResponseData carries a list of these as coachWS.
 */
package nornetro.fit.booking.Model;

public class CoachWS {
    public String customerId;
    public String id;
    public String orderId;
    public String scheduleDate;
    public int duration;
    public String scheduleAt;
    public String coachId;
    public String note;
    public int registered;
    public String rootGym;
    public String gymId;
    public int color;
    public String title;
    public long createDTUTC;
    public String createBy;
    public String  state;

    public CoachData coachData;
    public CoachOrderData orderData;
    public CustomerBean customerData;

}
