/*
 * Serializable wrapper around a LinkedList of City objects, null until assigned.
 */
package com.hk1949.jkhypat.bean;

import java.io.Serializable;
import java.util.LinkedList;

public class CityHistory implements Serializable{

	private static final long serialVersionUID = 1L;
	public LinkedList<City> mHistory;
}
