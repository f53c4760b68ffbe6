/*
 * Maps each collection category to the type string used for it and back again. getEnumValue gives
 * the string for a constant. getCollectEnum reverses it by comparing the input with getEnumValue
 * of each constant in turn, so both directions come from the same switch.
 */
package com.hk1949.jkhypat.mine.collection.activity;

public class CollectionHelper {

    public static enum CollectEnum {
        Drug, Disease, Item, ClinicCase, ClinicDoc, Lesson, Doctor, Product, Food, Info
    }

    /**
     * Every constant has a case, so the default branch and the null start value are never reached
     * for a non-null argument. Food is the only constant whose string differs from its name.
     */
    public static String getEnumValue(CollectEnum collectEnum) {
        String value = null;
        switch (collectEnum) {
            case Drug:
                value = "Drug";
                break;
            case Disease:
                value = "Disease";
                break;
            case Lesson:
                value = "Lesson";
                break;
            case Item:
                value = "Item";
                break;
            case ClinicCase:
                value = "ClinicCase";
                break;
            case ClinicDoc:
                value = "ClinicDoc";
                break;
            case Doctor:
                value = "Doctor";
                break;
            case Product:
                value = "Product";
                break;
            case Food:
                value = "Recipe";
                break;
            case Info:
                value = "Info";
                break;
            default:
                break;
        }
        return value;
    }

    public static CollectEnum getCollectEnum(String type) {

        // Matching is exact and case-sensitive, and a null or unknown type falls through to null.
        // For example, "Recipe" returns Food, while "Food" matches nothing and returns null.
        return getEnumValue(CollectEnum.Drug).equals(type) ? CollectEnum.Drug
                : getEnumValue(CollectEnum.Disease).equals(type) ? CollectEnum.Disease
                : getEnumValue(CollectEnum.Item).equals(type) ? CollectEnum.Item
                : getEnumValue(CollectEnum.ClinicCase).equals(type) ? CollectEnum.ClinicCase
                : getEnumValue(CollectEnum.ClinicDoc).equals(type) ? CollectEnum.ClinicDoc
                : getEnumValue(CollectEnum.Lesson).equals(type) ? CollectEnum.Lesson
                : getEnumValue(CollectEnum.Info).equals(type) ? CollectEnum.Info
                : getEnumValue(CollectEnum.Food).equals(type) ? CollectEnum.Food
                : getEnumValue(CollectEnum.Doctor).equals(type) ? CollectEnum.Doctor
                : getEnumValue(CollectEnum.Product).equals(type) ? CollectEnum.Product
                : null;
    }

}
