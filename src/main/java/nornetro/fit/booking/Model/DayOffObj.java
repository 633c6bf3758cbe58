/*
 * Serializable day-off record with start and end both as strings and as UTC longs, a note, a day
 * int and a gym id; CustomerData nests it.
 */
package nornetro.fit.booking.Model;

import java.io.Serializable;

public class DayOffObj implements Serializable {
    public String dayOffStart;
    public String dayOffEnd;
    public String leaveNote;
    public int day;
    public long createDTUTC;
    public String gymId;
    public long dayOffStartUTC;
    public long dayOffEndUTC;
    public long now;

}
