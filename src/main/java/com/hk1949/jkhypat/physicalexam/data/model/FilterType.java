package com.hk1949.jkhypat.physicalexam.data.model;

import com.hk1949.jkhypat.global.data.model.DataModel;
import java.util.ArrayList;
import java.util.List;

/**
 * One entry of the "physical_filter_type" dictionary: a filter category (sex, price, hospital type,
 * hospital level) with the values that can be picked in it.
 */
public class FilterType extends DataModel {
    private List<Child> childList = new ArrayList<>();

    public List<Child> getChildList() {
        return childList;
    }

    public void setChildList(List<Child> childList) {
        this.childList = childList;
    }

    /**
     * One value of a filter category. type names the category (the dictionary type the value belongs
     * to), description is the dictionary's description of that category.
     */
    public static class Child extends DataModel {
        private String label;
        private String value;
        private String type;
        private String description;
        private boolean check;

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public boolean isCheck() {
            return check;
        }

        public void setCheck(boolean check) {
            this.check = check;
        }
    }
}
