/*
 * Holds a school's address fields, id, name, picture path and a grade/class string, and turns that
 * string into three collections keyed by grade. parse rebuilds all three from gradeClassInfo.
 * setGradeClassInfo parses at once, while the collection getters parse lazily. Those getters
 * return the internal collections themselves, so changes made through them alter this School until
 * the next parse.
 */
package com.hk1949.jkhypat.physicalexam.data.model;

import com.hk1949.jkhypat.global.data.model.DataModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * School with its grade and class layout. setGradeClassInfo fills the three derived collections
 * below, and their getters fill them when the school was parsed without the setter.
 */
public class School extends DataModel{

    private String address;
    private String county;
    private String city;
    private String province;
    private int schoolIdNo;
    private String schoolName;
    private String gradeClassInfo;
    private String picPath;
    private Map<Integer, Integer> gradleClassPairs = new HashMap<>();
    private Map<Integer, List<Integer>> gradleClassListPairs = new HashMap<>();
    private List<Integer> gradleList = new ArrayList<>();

    /**
     * An empty gradleList marks "not parsed yet". An empty gradeClassInfo parses to nothing, so
     * every such call parses again and still returns empty collections.
     */
    public Map<Integer, List<Integer>> getGradleClassListPairs() {
        if (gradleList.isEmpty() && gradeClassInfo != null) parse();
        return gradleClassListPairs;
    }

    public List<Integer> getGradleList() {
        if (gradleList.isEmpty() && gradeClassInfo != null) parse();
        return gradleList;
    }

    public String getPicPath() {
        return picPath;
    }

    public void setPicPath(String picPath) {
        this.picPath = picPath;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public int getSchoolIdNo() {
        return schoolIdNo;
    }

    public void setSchoolIdNo(int schoolIdNo) {
        this.schoolIdNo = schoolIdNo;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getGradeClassInfo() {
        return gradeClassInfo;
    }

    /**
     * The string is stored before parsing. A null argument throws NullPointerException at isEmpty
     * in parse. If parse throws, the new text stays set and the collections are left partly
     * filled.
     */
    public void setGradeClassInfo(String gradeClassInfo) {
        this.gradeClassInfo = gradeClassInfo;
        parse();
    }

    public Map<Integer, Integer> getGradleClassPairs() {
        if (gradleList.isEmpty() && gradeClassInfo != null) parse();
        return gradleClassPairs;
    }

    private void parse() {
        gradleClassPairs.clear();
        gradleClassListPairs.clear();
        gradleList.clear();
        if (gradeClassInfo.isEmpty()) return;
        // The pipe sits in a character class because a bare | is regex alternation. For example,
        // "1-3|2-2" gives grade 1 classes [1, 2, 3], grade 2 classes [1, 2] and gradleList [1, 2].
        String[] datas = gradeClassInfo.split("[|]");
        for(int i = 0; i < datas.length; i++) {
            // Each entry must be grade-count. A missing dash throws
            // ArrayIndexOutOfBoundsException, and a non-number throws NumberFormatException.
            String[] pair = datas[i].split("-");
            int grade = Integer.valueOf(pair[0]);
            int classNum = Integer.valueOf(pair[1]);
            // A repeated grade overwrites both map entries but is added to gradleList again. A
            // count of 0 or less gives an empty class list.
            gradleClassPairs.put(grade, classNum);
            List<Integer> classies = new ArrayList<>();
            for (int j = 1; j <= classNum; j++) {
                classies.add(j);
            }
            gradleClassListPairs.put(grade, classies);
            gradleList.add(grade);
        }
    }

}
