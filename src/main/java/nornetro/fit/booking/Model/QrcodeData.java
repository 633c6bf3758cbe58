/*
 * Plain holder of four strings: gym id, count type, id and class id.
 */
package nornetro.fit.booking.Model;

public class QrcodeData {
    public String gymId;
    public String countType;
    public String id;
    public String classId;

}
