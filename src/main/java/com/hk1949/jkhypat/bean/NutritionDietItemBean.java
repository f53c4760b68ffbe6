/*
 * One food entry in a meal list: class, picture path, overview, name, recipe id and weight. It is
 * Serializable, so it can be stored inside a serialized NutritionDietGroupBean.
 */
package com.hk1949.jkhypat.bean;

import java.io.Serializable;

public class NutritionDietItemBean implements Serializable {

	private static final long serialVersionUID = 1L;

	String foodClass;

	String foodPicPath;

	String overview;

	String foodName;

	/**
	 * recipeIdNo is 0 until set.
	 */
	int recipeIdNo;

	/**
	 * weight is text and defaults to "100". Callers that compute with it must parse it first, and
	 * no unit is stored alongside it.
	 */
	String weight = "100";

	public int getRecipeIdNo() {
		return recipeIdNo;
	}

	public void setRecipeIdNo(int recipeIdNo) {
		this.recipeIdNo = recipeIdNo;
	}

	public String getFoodClass() {
		return foodClass;
	}

	public void setFoodClass(String foodClass) {
		this.foodClass = foodClass;
	}

	public String getFoodPicPath() {
		return foodPicPath;
	}

	public void setFoodPicPath(String foodPicPath) {
		this.foodPicPath = foodPicPath;
	}

	public String getOverview() {
		return overview;
	}

	public void setOverview(String overview) {
		this.overview = overview;
	}

	public String getFoodName() {
		return foodName;
	}

	public void setFoodName(String foodName) {
		this.foodName = foodName;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

}
