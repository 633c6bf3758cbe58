/*
 * Worksheet summary with title, state, float duration and count number, schedule strings, a
 * registration int and an isGCCheck flag that starts false; ResponseData holds three lists of
 * these.
 */
package nornetro.fit.booking.Model;

public class WSData {
    public String id;
    public String title;
    public String state;
    public float duration;
    public String scheduleAt;
    public String scheduleDate;
    public float countNumber ;
    public String countType;
    public int registered ;
    public boolean isGCCheck = false;

}
