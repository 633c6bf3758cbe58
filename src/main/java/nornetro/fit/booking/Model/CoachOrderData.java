/*
 * Order summary attached to a CoachWS entry: product name, deduction, class count and total.
 */
package nornetro.fit.booking.Model;

public class CoachOrderData {
    public String id;
    public String productName;
    public double deduction;
    public int classNo;
    public double total;

}
