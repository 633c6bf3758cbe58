/*
 * News item with type, customer type and gym targeting, title, image, text, link, and creation and
 * modification times; ResponseData lists these as gymNews.
 */
package nornetro.fit.booking.Model;

public class NewsData {
    public String type;
    public String customerType;
    public String gymId;
    public String title;
    public String imgUrl;
    public String text;
    public String linkUrl;
    public long createDTUTC;
    public long modifyDTUTC;

}
