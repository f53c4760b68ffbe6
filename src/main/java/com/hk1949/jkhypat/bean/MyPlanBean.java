/*
 * Describes a user's enrollment in a plan: ids, creation and last-modified times, completion
 * values, and a nested Plan. The Plan holds the title, class, overview, length in days, and
 * completion and comment counts. Both classes are Serializable with fixed version ids, so a
 * MyPlanBean is stored or passed along with its Plan. All fields except personIdNo are public, so
 * the getters and setters are just one way to reach the same state.
 */
package com.hk1949.jkhypat.bean;

import java.io.Serializable;

public class MyPlanBean implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * planIdNo : 4
     * createDateTime : 1461377381652
     * completeStatus : false
     * complete : 0
     */
    public int planIdNo;
    public long createDateTime;
    /**
     * completeStatus has no getter or setter and is reached only as a public field. It is separate
     * from complete, and nothing here keeps the two values consistent.
     */
    public boolean completeStatus;
    public int complete;
    /**
     * plan is null until set, so callers must check it before reading its title or counts.
     */
    public Plan plan;
    public int registerIdNo;
	public long modifyLastTime;
	/**
	 * personIdNo is the only private field, so it is reachable only through getPersonIdNo and
	 * setPersonIdNo.
	 */
	private int personIdNo;

    public Plan getPlan() {
        return plan;
    }

    public void setPlan(Plan plan) {
        this.plan = plan;
    }

    public int getRegisterIdNo() {
        return registerIdNo;
    }

    public void setRegisterIdNo(int registerIdNo) {
        this.registerIdNo = registerIdNo;
    }

    public int getPlanIdNo() {
        return planIdNo;
    }

    public void setPlanIdNo(int planIdNo) {
        this.planIdNo = planIdNo;
    }

    public int getComplete() {
        return complete;
    }

    public void setComplete(int complete) {
        this.complete = complete;
    }

    public long getCreateDateTime() {
        return createDateTime;
    }

    public void setCreateDateTime(long createDateTime) {
        this.createDateTime = createDateTime;
    }

	public long getModifyLastTime() {
		return modifyLastTime;
	}

	public void setModifyLastTime(long modifyLastTime) {
		this.modifyLastTime = modifyLastTime;
	}

	public int getPersonIdNo() {
		return personIdNo;
	}

	public void setPersonIdNo(int personIdNo) {
		this.personIdNo = personIdNo;
	}

	/**
	 * A static nested class, so a Plan can be built and serialized on its own, without an
	 * enclosing MyPlanBean.
	 */
	public static class Plan implements Serializable {
        /**
         * title : 高血压特色计划
         * planClass : 分类
         * overview : 高血压特色计划
         * days : 1
         */

        private static final long serialVersionUID = 1L;
        public String title;
        public String planClass;
        public String overview;
        public int days;
        /**
         * completeCount and commentCount are plain counters; no setter checks that they stay at
         * zero or above.
         */
        public int completeCount;
        public int commentCount;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getPlanClass() {
            return planClass;
        }

        public void setPlanClass(String planClass) {
            this.planClass = planClass;
        }

        public String getOverview() {
            return overview;
        }

        public void setOverview(String overview) {
            this.overview = overview;
        }

        public int getDays() {
            return days;
        }

        public void setDays(int days) {
            this.days = days;
        }

        public int getCommentCount() {
            return commentCount;
        }

        public void setCommentCount(int commentCount) {
            this.commentCount = commentCount;
        }

        public int getCompleteCount() {
            return completeCount;
        }

        public void setCompleteCount(int completeCount) {
            this.completeCount = completeCount;
        }
    }
}
