/*
 * Wraps a list of NutritionDate days with the time it was cached. It is Serializable but declares
 * no serialVersionUID, so the runtime derives one from the class structure.
 */
package com.hk1949.jkhypat.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class OneWeekCachedRecipe implements Serializable {
	long cachedTime;
	
	/**
	 * nDates is null until setnDates is called, unlike the lists in the other beans, which start
	 * empty.
	 */
	ArrayList<NutritionDate> nDates ;

	public long getCachedTime() {
		return cachedTime;
	}

	public void setCachedTime(long cachedTime) {
		this.cachedTime = cachedTime;
	}

	public ArrayList<NutritionDate> getnDates() {
		return nDates;
	}

	public void setnDates(ArrayList<NutritionDate> nDates) {
		this.nDates = nDates;
	}
	
}
