/*
 * Holds one comment on a plan: the nested commenter, comment and plan ids, the author's person id,
 * the text and a creation time as a long. PersonBean carries the commenter's profile: name, phone,
 * birth date, sex, username, picture path, password and salt. Both levels have public fields and
 * accessors.
 */
package com.hk1949.jkhypat.bean;

public class CommentsBean {

    /**
     * May be null when no person is attached; nothing here links it to personIdNo.
     */
    public PersonBean person;
    public int planCommentIdNo;
    public int planIdNo;
    public int personIdNo;
    public String comment;
    public long createDateTime;

    /**
     * Static nested class, so it can be created and filled without a CommentsBean instance.
     */
    public static class PersonBean {

        public String personName;
        public String mobilephone;
        /**
         * A long, so an absent value reads as 0 rather than null.
         */
        public long dateOfBirth;
        public String salt;
        public String sex;
        public String password;
        public String username;
        /**
         * Primitive int, so a missing id reads as 0; this field and the outer personIdNo are set
         * separately.
         */
        public int personIdNo;
        public String picPath;

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getSex() {
            return sex;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public String getPicPath() {
            return picPath;
        }

        public void setPicPath(String picPath) {
            this.picPath = picPath;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public String getPersonName() {
            return personName;
        }

        public void setPersonName(String personName) {
            this.personName = personName;
        }

        public String getMobilephone() {
            return mobilephone;
        }

        public void setMobilephone(String mobilephone) {
            this.mobilephone = mobilephone;
        }

        public String getSalt() {
            return salt;
        }

        public void setSalt(String salt) {
            this.salt = salt;
        }

        public long getDateOfBirth() {
            return dateOfBirth;
        }

        public void setDateOfBirth(long dateOfBirth) {
            this.dateOfBirth = dateOfBirth;
        }

        public int getPersonIdNo() {
            return personIdNo;
        }

        public void setPersonIdNo(int personIdNo) {
            this.personIdNo = personIdNo;
        }
    }

    public PersonBean getPerson() {
        return person;
    }

    public void setPerson(PersonBean person) {
        this.person = person;
    }

    public int getPlanCommentIdNo() {
        return planCommentIdNo;
    }

    public void setPlanCommentIdNo(int planCommentIdNo) {
        this.planCommentIdNo = planCommentIdNo;
    }

    public int getPlanIdNo() {
        return planIdNo;
    }

    /**
     * Identifies the plan; planCommentIdNo is the comment's own id.
     */
    public void setPlanIdNo(int planIdNo) {
        this.planIdNo = planIdNo;
    }

    public int getPersonIdNo() {
        return personIdNo;
    }

    public void setPersonIdNo(int personIdNo) {
        this.personIdNo = personIdNo;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public long getCreateDateTime() {
        return createDateTime;
    }

    public void setCreateDateTime(long createDateTime) {
        this.createDateTime = createDateTime;
    }
}
