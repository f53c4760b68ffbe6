package com.hk1949.jkhypat.bean;

import java.io.Serializable;

/**
 * A shipping address as the address screens and order screens fill it from the server's
 * "addressIdNo", "consignee", "province", "city", "county", "streetAddress", "zipCode",
 * "mobilePhone" and "defaultSign".
 */
public class AddressEntity implements Serializable {

    public String id;
    public String name;
    public String phone;
    public String province;
    public String city;
    public String county;
    public String address;
    public String zipcode;
    public boolean defaultSign;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getCounty() {
        return county;
    }

    public String getAddress() {
        return address;
    }

    public boolean isDefaultSign() {
        return defaultSign;
    }
}
