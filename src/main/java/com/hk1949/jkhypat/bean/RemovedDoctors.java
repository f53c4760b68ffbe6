package com.hk1949.jkhypat.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Ids of the doctors the user removed from the home screen's "my doctors", kept with CacheUtil under
 * "removed_doctor_ids".
 */
public class RemovedDoctors implements Serializable {

    private static final long serialVersionUID = 1L;

    public List<Integer> doctorIds = new ArrayList<>();
}
