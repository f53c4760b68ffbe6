/*
 * Holds the two label lists of the discomfort dictionary, symptoms and associated diseases. Each
 * nested bean has a label with a getter and no setter.
 */
package com.hk1949.jkhypat.home.discomfort;

import java.util.List;

/**
 * 不适字典: 不适症状和相关疾病两组标签
 */
public class DiscomfortSymptomBean {

    private List<DiscomfortListBean> discomfortList;
    private List<AssociateDiseaseListBean> associateDiseaseList;

    public List<DiscomfortListBean> getDiscomfortList() {
        return discomfortList;
    }

    public List<AssociateDiseaseListBean> getAssociateDiseaseList() {
        return associateDiseaseList;
    }

    public static class DiscomfortListBean {
        private String label;

        public String getLabel() {
            return label;
        }
    }

    /**
     * The same shape as DiscomfortListBean, kept as its own type for the disease list.
     */
    public static class AssociateDiseaseListBean {
        private String label;

        public String getLabel() {
            return label;
        }
    }
}
