/*
 * Carries a student examinee's school, grade and class as three independent strings, each null
 * until set and stored and returned unchanged. Nothing here checks that the grade or class belongs
 * to the school.
 */
package com.hk1949.jkhypat.physicalexam.data.model;

import com.hk1949.jkhypat.global.data.model.DataModel;

/**
 * The school, grade and class a student examinee picked.
 */
public class StudentSchoolInfo extends DataModel {
    private String school;
    private String grade;
    private String classInSchool;

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getClassInSchool() {
        return classInSchool;
    }

    public void setClassInSchool(String classInSchool) {
        this.classInSchool = classInSchool;
    }
}
