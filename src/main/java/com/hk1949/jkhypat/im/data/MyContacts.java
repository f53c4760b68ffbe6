package com.hk1949.jkhypat.im.data;

import com.hk1949.jkhypat.bean.DoctorBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed doctors of the user (person/getDoctors), shared by every screen that lists them.
 */
public class MyContacts {

    public static List<DoctorBean> persons = new ArrayList<>();
}
