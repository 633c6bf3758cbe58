/*
 * Purchase order with a validity window as UTC longs, class counts, product and gym ids, status
 * strings, int money fields from subTotal to leftAmount, and the nested ProductData; ResponseData
 * lists these as orders.
 */
package nornetro.fit.booking.Model;

public class OrdersData {
    public String id;
    public long startUTC;
    public long endUTC;
    public int duration;
    /**
     * A double, so a fractional class balance fits here, while classNo is an int.
     */
    public double leftClassNo;
    public String gymOrderId;
    public int classNo;
    public String type;
    public String classStatus;
    public String gymId;
    public String productId;
    public long createDTUTC;
    public String createBy;
    public long modifyDTUTC;
    public String purchaseBy;
    public String opUserId;
    public double deduction;
    public String orderStatus;
    public int subTotal;
    public int tax;
    public int discount;
    public int total;
    public int donePayment;
    public int refundAmount;
    public int payedAmount;
    public int leftAmount;
    public int qty;
    public ProductData productData;
}
