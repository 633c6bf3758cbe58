/*
 * Triple of int ids for one home item, set only through the constructor; the fields stay public
 * and can still be changed afterwards.
 */
package nornetro.fit.booking.Model;

public class HomeItemData {
    public int itemId;
    public int imageId;
    public int stringId;

    public HomeItemData(int itemId,int imageId,int stringId) {
        this.itemId = itemId;
        this.imageId = imageId;
        this.stringId = stringId;
    }
}
