/*
 * Serializable pairing of one GymData with one CustomerData, listed in ResponseData.
 */
package nornetro.fit.booking.Model;

import java.io.Serializable;

public class CustomerAtGym implements Serializable {
    public GymData gymData;
    public CustomerData customerData;



}
