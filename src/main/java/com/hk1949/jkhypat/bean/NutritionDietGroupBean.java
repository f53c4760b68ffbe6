/*
 * Groups one day's diet items into separate breakfast, lunch and dinner lists. Each list starts
 * empty, so a getter returns null only after its setter was given null. Getters hand out the live
 * lists, and setters keep the caller's list without copying it. Any change made through either
 * path alters this group.
 */
package com.hk1949.jkhypat.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class NutritionDietGroupBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The lists are package-private, so other classes in this package can reach them directly,
	 * without the accessors.
	 */
	ArrayList<NutritionDietItemBean> breakfastList = new ArrayList<NutritionDietItemBean>();  
	
	ArrayList<NutritionDietItemBean> lunchList = new ArrayList<NutritionDietItemBean>();  
	
	ArrayList<NutritionDietItemBean> dinnerList = new ArrayList<NutritionDietItemBean>();  

	public ArrayList<NutritionDietItemBean> getBreakfastList() {
		return breakfastList;
	}

	public void setBreakfastList(ArrayList<NutritionDietItemBean> breakfastList) {
		this.breakfastList = breakfastList;
	}

	public ArrayList<NutritionDietItemBean> getLunchList() {
		return lunchList;
	}

	public void setLunchList(ArrayList<NutritionDietItemBean> lunchList) {
		this.lunchList = lunchList;
	}

	public ArrayList<NutritionDietItemBean> getDinnerList() {
		return dinnerList;
	}

	public void setDinnerList(ArrayList<NutritionDietItemBean> dinnerList) {
		this.dinnerList = dinnerList;
	}
	
}
