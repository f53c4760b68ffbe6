package com.hk1949.jkhypat.physicalexam.data.model;

/**
 * The kind of exam booking, which picks the booking form (InputPersonInfoActivity*): a normal
 * package, a youth (school) package, a youth package of the LYG school exam, a company group exam.
 */
public enum PhysicalBusinessType {
    NORMAL, YOUNG, YOUNG_LYG, GROUP
}
