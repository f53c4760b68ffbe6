/*
 * Serializable record of a report type's id and name, held in public fields without accessors.
 */
package com.hk1949.jkhypat.physicalexam.data.model;

import java.io.Serializable;

public class ReportType implements Serializable{
	private static final long serialVersionUID = 1L;
	public String typeId;
	public String typeName;
}
