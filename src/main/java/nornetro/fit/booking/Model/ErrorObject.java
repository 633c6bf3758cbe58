/*
 * Error details a ResponseData carries in err: status code string, message, numeric code and stack
 * text.
 */
package nornetro.fit.booking.Model;

public class ErrorObject {
    public String statusCode;
    public String message;
    public int code;
    public String stack;

}
