/*
 * One adverse-reaction dictionary entry, of which only the label is read.
 */
package com.hk1949.jkhypat.home.medicine.data.model;

/**
 * 不良反应字典项（字典类别 monitor_adverse_reaction_dict）。
 */
public class UntowardEffectBean {
    private String label;

    public String getLabel() {
        return label;
    }
}
