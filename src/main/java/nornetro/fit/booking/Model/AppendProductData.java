/*
 * Plain holder of public fields for an appended product entry; ProductData keeps a list of these,
 * and durationType starts at 0.
 */
package nornetro.fit.booking.Model;

import java.util.List;

public class AppendProductData {
    public List<String> gymIds;
    public String type;
    public int durationType = 0;
    public int duration;
    public int appUse;
    public String name;
    public int unitPrice;
    public double deduction;
    public String id;
    public int status;
    public long createDTUTC;
    public String createBy;
    public String gymProductId;

}
