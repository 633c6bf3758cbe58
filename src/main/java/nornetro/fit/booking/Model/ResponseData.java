/*
 * Serializable body of a server response: status, status key and app token, optional customer,
 * resp and err objects, and lists of logs, products, orders, coaches, worksheets and news.
 * ResponseHead wraps one as response.
 */
package nornetro.fit.booking.Model;

import java.io.Serializable;
import java.util.List;

public class ResponseData implements Serializable {
    public String status;
    public String statusKey;
    public String appToken;
    public CustomerBean customer;
    public RespData resp;
    public ErrorObject err;

    /**
     * Starts at 0, so a response without this value reads as zero.
     */
    public int enterNo = 0;
    public List<ProClassLog> proClassLog;
    public List<String> allMyProducts;
    private List<String> groupClassProducts;

    public List<OrdersData> orders;
    public List<CoachData> teacher;
    public List<ProductData> products;
    public List<CustomerAtGym> customerAtGym;

    /**
     * Three WSData lists share one element type and differ only by field name.
     */
    public List<WSData> ws;
    public List<WSData> rWSData;
    public List<WSData> cWSData;

    public List<GymGroupWorkSheet> gymGroupWorkSheet;
    public List<GymGroupWorkSheet> gymWSIn;
    public List<GymGroupWorkSheet> notifyGWS;
    public List<CoachData> ERPOP;
    public List<CoachWS> coachWS;
    public List<NewsData> gymNews;
    public PointMainData pointLog;


}
