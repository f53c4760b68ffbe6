/*
 * One static HashMap of String to String, shared by every user of the class; it starts empty and
 * callers fill and read it directly.
 */
package com.hk1949.jkhypat.bean;

import java.util.HashMap;

public class DepartmentMap {
	public static HashMap<String, String> departmentMap=new HashMap<String, String>();
}
