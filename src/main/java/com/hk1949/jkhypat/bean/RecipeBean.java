/*
 * Holds one recipe with a plain getter and setter for every field and no other logic. recipeIdNo
 * reads 0 until set; every other field is a String and reads null until set.
 */
package com.hk1949.jkhypat.bean;

import java.io.Serializable;

/**
 * 食谱：列表项（名称、图片、简介、功效）与收藏/浏览数。
 */
public class RecipeBean implements Serializable {
    /**
     * Primitive int, so an unset id cannot be told apart from a real id of 0.
     */
    private int recipeIdNo;
    private String foodName;
    private String foodPicPath;
    private String overview;
    private String nutritionFunc;
    /**
     * The two counts and the favorite id are text, not numbers, so callers must parse them before
     * comparing or adding; a count such as "12" stays a string here.
     */
    private String favoriteCount;
    private String favoriteIdNo;
    private String viewCount;

    public int getRecipeIdNo() {
        return recipeIdNo;
    }

    public void setRecipeIdNo(int recipeIdNo) {
        this.recipeIdNo = recipeIdNo;
    }

    public String getFoodName() {
        return foodName;
    }

    public void setFoodName(String foodName) {
        this.foodName = foodName;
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

    public String getNutritionFunc() {
        return nutritionFunc;
    }

    public void setNutritionFunc(String nutritionFunc) {
        this.nutritionFunc = nutritionFunc;
    }

    public String getFavoriteCount() {
        return favoriteCount;
    }

    public void setFavoriteCount(String favoriteCount) {
        this.favoriteCount = favoriteCount;
    }

    public String getFavoriteIdNo() {
        return favoriteIdNo;
    }

    public void setFavoriteIdNo(String favoriteIdNo) {
        this.favoriteIdNo = favoriteIdNo;
    }

    public String getViewCount() {
        return viewCount;
    }

    public void setViewCount(String viewCount) {
        this.viewCount = viewCount;
    }
}
