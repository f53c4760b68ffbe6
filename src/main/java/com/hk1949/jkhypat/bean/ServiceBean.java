package com.hk1949.jkhypat.bean;

import java.io.Serializable;

/**
 * A service of a doctor's profile screen.
 */
public class ServiceBean implements Serializable {

    private static final long serialVersionUID = 1L;
}
