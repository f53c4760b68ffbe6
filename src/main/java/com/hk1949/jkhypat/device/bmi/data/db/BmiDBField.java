package com.hk1949.jkhypat.device.bmi.data.db;

/**
 * Column and file names shared by the helper and the manager. The class is package-private, so
 * only this package sees them.
 */
class BmiDBField {

    /**
     * Changing this name opens a new, empty database file, and rows in the old file are no longer
     * read.
     */
    static final String DB_NAME="bfmeasure.db";

    //name of the table
    static final String TABLE_NAME = "BFMEASURE_TABLE";

    static final String BODYAGE = "BODYAGE";

    static final String PERSON_ID = "PERSON_ID";

    //weight that a tested person is weighted when measured at the same time
    static final String WEIGHT = "WEIGHT";

    //the height info of the tested person
    static final String HEIGHT = "HEIGHT";

    //the proportion of fat that a tested person contains at the same time
    static final String FATPRECENT = "FATPRECENT";

    //the proportion of water that a tested person contains at the same time
    static final String MOISTUREPRECENTAGE = "MOISTUREPRECENTAGE";

    //the weight of the muscle group that a tested person contains at the same time
    static final String MUSCLEWEIGHT = "MUSCLEWEIGHT";

    //the base metabolic rate of a tested person at the same time
    static final String BASICMETABOLISM = "BASICMETABOLISM";

    //the bone weight of a tested person at the same time
    static final String SKELETONWEIGHT = "SKELETONWEIGHT";

    //the body mass index of a tested person at the same time
    static final String BMI = "BMI";
    static final String BF_SYMPTOM = "BF_SYMPTOM";

    //the time when a tested person was tested
    static final String DATE = "DATE";

    static final String BP_MODIFY_TIME = "BP_MODIFY_TIME";
    /**
     * BP_SYNC is 0 for rows not yet synced and 1 for synced rows. BP_DELETE_FLAG 0 marks the live
     * rows that the listing queries return.
     */
    static final String BP_SYNC = "BP_SYNC";
    static final String BP_DELETE_FLAG = "BP_DELETE_FLAG";

    /**
     * ID holds the server number, or -1 when a row has none. UUID is the other way to find a row.
     */
    static final String ID = "ID";
    static final String UUID = "UUID";
}
