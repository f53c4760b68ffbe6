package com.hk1949.jkhypat.bean;

import java.io.Serializable;

/**
 * A pick-up point where a buyer collects goods himself (pickUpLocation/query).
 */
public class PickUpLocationBean implements Serializable {
    private String positionName;
    private String streetAddress;

    public String getPositionName() {
        return positionName;
    }

    public String getStreetAddress() {
        return streetAddress;
    }
}
