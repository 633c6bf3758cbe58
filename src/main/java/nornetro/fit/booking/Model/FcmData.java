/*
 * Push message record with title, body, targeting by type, customer type and gym, a list of send
 * logs and a nested payload.
 */
package nornetro.fit.booking.Model;

import java.util.List;

public class FcmData {
    public String id;
    public long createDTUTC;
    public String title;
    public String type;
    public String customerType;
    public String gymId;
    public String body;
    public List<String> sendLogs;
    public PayloadBean payload;

    /**
     * Nested payload holding title, text, link URL and image URL strings.
     */
    public static class PayloadBean {
        public String title;
        public String text;
        public String linkUrl;
        public String imgUrl;
    }
}
