/*
 * Serializable holder for an int id and a name, with no accessors.
 */
package com.hk1949.jkhypat.bean;

import java.io.Serializable;

public class CheckBean implements Serializable{

	private static final long serialVersionUID = 1L;
	private int id;
	private String name;
}
