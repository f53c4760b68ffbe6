/*
 * Plain getter and setter holder with no checks, so any field stays null until it is set. It is
 * Serializable so it can travel as an Intent extra. The call screen reads one under
 * "key_chat_with_person" and shows the raw chat id instead when the nickname is null.
 */
package com.hk1949.jkhypat.im.data.model;

import com.hk1949.jkhypat.global.data.model.Hospital;

import java.io.Serializable;

/**
 * Who a chat is with (a doctor, a team member or customer service) or the user himself: the name
 * and avatar the chat screens show, and for team members their hospital, department and title.
 */
public class ChatPerson implements Serializable {

    /**
     * A fixed version id keeps serialized instances readable as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private String personId;
    private String groupId;
    private String nickname;
    private String avatar;
    private String phone;
    /**
     * A nested object, so Hospital must itself be Serializable for a ChatPerson to serialize.
     */
    private Hospital hospitalBasicInfo;
    private String deptName;
    private String describe;
    private String techinalName;

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public Hospital getHospitalBasicInfo() {
        return hospitalBasicInfo;
    }

    public void setHospitalBasicInfo(Hospital hospitalBasicInfo) {
        this.hospitalBasicInfo = hospitalBasicInfo;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public String getTechinalName() {
        return techinalName;
    }

    public void setTechinalName(String techinalName) {
        this.techinalName = techinalName;
    }
}
