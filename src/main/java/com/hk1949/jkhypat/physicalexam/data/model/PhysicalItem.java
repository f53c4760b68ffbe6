/*
 * Holds one item group of an exam package as a DataModel bean whose setters and getters store and
 * return fields unchanged. All three prices are boxed Doubles, so any of them may be null and must
 * be checked before arithmetic. recommendSign, presentSign and selected are primitive booleans
 * that default to false, and recommendLevel defaults to 0.
 */
package com.hk1949.jkhypat.physicalexam.data.model;

import com.hk1949.jkhypat.global.data.model.DataModel;

/**
 * An item group of an exam package. A recommended item (recommendSign) is an add-on the user may
 * select (level 1 is selected by default); a present item (presentSign) is given with the package.
 */
public class PhysicalItem extends DataModel {
    private String itemGroupName;
    private String clinicalMeaning;
    private Double priceOrigin;
    private Double priceSale;
    private Double pricePromote;
    private boolean recommendSign;
    /**
     * Only a stored number. Nothing in this class sets selected from it, so any default selection
     * must be applied by the code that loads the items.
     */
    private int recommendLevel;
    private boolean presentSign;
    /**
     * Independent of recommendSign and presentSign. Setting one flag never changes the others.
     */
    private boolean selected;

    public String getItemGroupName() {
        return itemGroupName;
    }

    public void setItemGroupName(String itemGroupName) {
        this.itemGroupName = itemGroupName;
    }

    public String getClinicalMeaning() {
        return clinicalMeaning;
    }

    public void setClinicalMeaning(String clinicalMeaning) {
        this.clinicalMeaning = clinicalMeaning;
    }

    public Double getPriceOrigin() {
        return priceOrigin;
    }

    public void setPriceOrigin(Double priceOrigin) {
        this.priceOrigin = priceOrigin;
    }

    public Double getPriceSale() {
        return priceSale;
    }

    public void setPriceSale(Double priceSale) {
        this.priceSale = priceSale;
    }

    public Double getPricePromote() {
        return pricePromote;
    }

    public void setPricePromote(Double pricePromote) {
        this.pricePromote = pricePromote;
    }

    public boolean isRecommendSign() {
        return recommendSign;
    }

    public void setRecommendSign(boolean recommendSign) {
        this.recommendSign = recommendSign;
    }

    public int getRecommendLevel() {
        return recommendLevel;
    }

    public void setRecommendLevel(int recommendLevel) {
        this.recommendLevel = recommendLevel;
    }

    public boolean isPresentSign() {
        return presentSign;
    }

    public void setPresentSign(boolean presentSign) {
        this.presentSign = presentSign;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
