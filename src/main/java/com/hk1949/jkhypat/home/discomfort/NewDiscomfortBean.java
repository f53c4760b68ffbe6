/*
 * One body part with its symptom labels. getDiscomforts returns the held list itself, so setChoose
 * on its elements changes this bean's selection state.
 */
package com.hk1949.jkhypat.home.discomfort;

import java.util.List;

/**
 * 一个身体部位和它的不适症状; choose 记录用户是否选中
 */
public class NewDiscomfortBean {

    private String bodyPosition;
    private List<DiscomfortsBean> discomforts;

    public String getBodyPosition() {
        return bodyPosition;
    }

    public List<DiscomfortsBean> getDiscomforts() {
        return discomforts;
    }

    public static class DiscomfortsBean {
        private String label;
        /**
         * Starts false, since a boolean field starts false, and changes only through setChoose.
         */
        private boolean choose;

        public String getLabel() {
            return label;
        }

        public boolean isChoose() {
            return choose;
        }

        public void setChoose(boolean choose) {
            this.choose = choose;
        }
    }
}
