/*
 * Holds the names of the goal database file, its table and its columns. GoalDBHelper uses them to
 * build the schema, and BPGoalDBManager uses them in queries, so a rename here changes both.
 */
package com.hk1949.jkhypat.device.db;

public class GoalDBField {

    public static final String DB_NAME = "devicegoal.db";

    public static final String BP_GOAL_TABLE = "BP_GOAL_TABLE";
    public static final String BP_GOAL_ID = "BP_GOAL_ID";
    public static final String PERSON_ID = "PERSON_ID";
    public static final String BP_GOAL_PEROID = "BP_GOAL_PEROID";
    public static final String BP_GOAL_SBP = "BP_GOAL_SBP";
    public static final String BP_GOAL_DBP = "BP_GOAL_DBP";
    public static final String BP_GOAL_BPM = "BP_GOAL_BPM";

}
