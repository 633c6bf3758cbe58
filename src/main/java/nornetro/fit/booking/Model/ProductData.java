/*
 * Product definition with the same fields as AppendProductData plus a list of AppendProductData
 * entries; OrdersData nests one and ResponseData lists them.
 */
package nornetro.fit.booking.Model;

import java.util.List;

public class ProductData {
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
    public List<AppendProductData> appendProductData;

}
