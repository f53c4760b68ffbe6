/*
 * Converts server DoctorBean records and the logged-in user's profile into ChatPerson objects for
 * the chat screens. getChatPersonInfo copies avatar, name, phone, the doctor ID as text and the
 * group ID. getChatGroupInfo copies the same basics plus hospital, department, introduction and
 * title, but not the group ID. getLocalPersonInfo fills only nickname, avatar and phone from
 * UserManager and sets no person ID.
 */
package com.hk1949.jkhypat.im;

import com.hk1949.jkhypat.bean.DoctorBean;
import com.hk1949.jkhypat.im.data.model.ChatPerson;
import com.hk1949.jkhypat.user.UserManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天工具
 */
public class IMUtil {


    /**
     * 把服务器的医生数据转为聊天人员信息
     */
    public static ChatPerson getChatPersonInfo(DoctorBean person) {
        ChatPerson chatPerson = new ChatPerson();
        chatPerson.setAvatar(person.getPicPath());
        chatPerson.setNickname(person.getPersonName());
        chatPerson.setPhone(person.getMobilephone());
        // Appending an empty string turns the doctor ID into its text form, which is what
        // setPersonId takes.
        chatPerson.setPersonId(person.getDoctorIdNo() + "");
        chatPerson.setGroupId((person.getGroupIdNo()));
        return chatPerson;
    }

    /**
     * 把服务器数据变为自己需要的数据
     */
    public static List<ChatPerson> getChatGroupInfo(List<DoctorBean> teams) {
        List<ChatPerson> chatPersons = new ArrayList<>();
        for (DoctorBean team : teams) {
            // Null entries are dropped, so the result can be shorter than the input; an empty
            // input gives an empty list.
            if (team != null) {
                ChatPerson chatPerson = new ChatPerson();
                chatPerson.setAvatar(team.getPicPath());
                chatPerson.setNickname(team.getPersonName());
                chatPerson.setPhone(team.getMobilephone());
                chatPerson.setPersonId(team.getDoctorIdNo() + "");
                chatPerson.setHospitalBasicInfo(team.getHospitalBasicInfo());
                // A doctor without department info gets an empty department name rather than a
                // failed lookup.
                chatPerson.setDeptName(team.getDeptInfo() == null ? "" :team.getDeptInfo().getDeptName());
                chatPerson.setDescribe(team.getSelfIntroduction());
                chatPerson.setTechinalName(team.getTechnicalTitle());
                chatPersons.add(chatPerson);
            }
        }
        return chatPersons;
    }

    /**
     * 获取本地个人信息
     */
    public static ChatPerson getLocalPersonInfo() {
        ChatPerson localPerson = new ChatPerson();
        localPerson.setNickname(UserManager.getInstance().getPersonName());
        localPerson.setAvatar(UserManager.getInstance().getPicPath());
        localPerson.setPhone(UserManager.getInstance().getMobilePhone());
        return localPerson;
    }
}
