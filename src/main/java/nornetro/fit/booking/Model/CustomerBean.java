/*
 * Customer profile with contact fields, address, birthday, status, a gym id list and creator info;
 * ResponseData exposes one as customer, and CoachWS nests one as customerData.
 */
package nornetro.fit.booking.Model;

import java.util.List;

public class CustomerBean {
    public String id;
    public String username;
    public String email;
    public String phone1;
    public String phone2;
    public String rootGym;
    public List<String> gymIds;
    public String gender;
    public String usernameEMG;
    public String phone1EMG;
    public String address;
    public String birthday;
    public String signPassword;
    public String socialId;
    public int status;
    public String gymCustomerId;
    public long createDTUTC;
    public String createBy;
    public String note;
}
