/*
 * Single store for the logged-in main user and the current user being acted on. The main user and
 * the token persist through GlobalConfigRequester, while the current user lives in the static
 * Person.current. Reads of the current user fall back to the cached main user. When no main user
 * is cached outside guide mode, the app logs out. Every public instance method is synchronized on
 * the one instance.
 */
package com.hk1949.jkhypat.user;

import android.content.Context;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.AppConfig;
import com.hk1949.jkhypat.base.BaseApplication;
import com.hk1949.jkhypat.bean.Person;
import com.hk1949.jkhypat.global.business.request.GlobalConfigRequester;

/**
 * 用户信息管理器, 统一管理用户 <br/>
 * 1. 当前用户(current) <br/>
 * 2. 本机用户(main) <br />
 * <p/>
 * 当前用户 : 当前操作的用户 <br />
 * 本机用户 : 本机主用户(缓存信息) <br />
 * <p/>
 */

public class UserManager {

    private GlobalConfigRequester globalConfigRequester = new GlobalConfigRequester();

    private UserManager() {
    }

    /**
     * Lazy holder idiom: the instance is created when LazyHolder is first loaded, and JVM class
     * initialization runs that creation once across threads.
     */
    public static UserManager getInstance() {
        return LazyHolder.instance;
    }

    @Deprecated
    public static UserManager getInstance(Context context) {
        return LazyHolder.instance;
    }

    private static class LazyHolder {
        private static final UserManager instance = new UserManager();
    }

    /**
     * 设置当前用户
     *
     * @param user 要设置的Person实例
     */
    public synchronized void setCurrentUser(Person user) {
        // Person.current is a static field, so this value is shared with any code that reads that
        // field directly.
        Person.current = user;
    }

    /**
     * 获取当前用户, 如果当前用户为空, 返回主用户信息
     *
     * @return 返回当前用户
     */
    public synchronized Person getCurrentUser() {
        Person mainUserCached = getMainUserCached();
        // A current user with the same member id as the main user is answered with the cached main
        // user instead. Edits kept only in Person.current for that member are therefore not read
        // back here. Example: current and main both member 7 gives the cached main; current member
        // 9 gives current.
        if (Person.current != null && Person.current.getMemberIdNo() != mainUserCached.getMemberIdNo()) {
            return Person.current;
        } else {
            return getMainUserCached();
        }
    }

    /**
     * 保存本机主用户到缓存中
     */
    public synchronized void saveMainUser(Person mainUser) {
        globalConfigRequester.setMainPerson(mainUser);
    }

    public synchronized Person getMainUserCached() {
        Person mainUser = globalConfigRequester.getMainPerson();
        // In guide mode a missing main user does not log out; in both modes the caller gets
        // Person.NULL instead of null.
        if (!AppConfig.isGuideMode() && mainUser == null) {
            // 主用户信息为空时强制退出登录
            BaseApplication.getInstance().logoutFromApp();
        }
        return mainUser == null ? Person.NULL : mainUser;
    }

    /**
     * 获取当前电话, 如果当前用户为空, 返回主用户的电话
     *
     * @return 当前电话
     */
    public synchronized String getMobilePhone() {
        Person person = getCurrentUser();
        return person == null ? "" : person.getMobilephone();
    }

    /**
     * 获取当前用户的姓名
     *
     * @return 姓名
     */
    public synchronized String getPersonName() {
        Person person = getCurrentUser();
        return person == null ? "" : person.getPersonName();
    }

    /**
     * 获取当前用户的id
     */
    public synchronized int getPersonId() {
        Person person = getCurrentUser();
        return person == null ? -10000 : person.getPersonIdNo();
    }

    /**
     * 获取主用户的id
     */
    public synchronized int getMainPersonId() {
        Person person = getMainUserCached();
        return person == null ? -10000 : person.getPersonIdNo();
    }

    public synchronized void setSex(String sex) {
        Person person = getCurrentUser();
        // If the current user fell back to the main user, the main user's object is changed and
        // made current, but it is not saved to the cache.
        person.setSex(sex);
        setCurrentUser(person);
    }

    public synchronized void setMainSex(String sex) {
        // Read-modify-write on the cached main user; setMainHeight, setMainPicPath,
        // setMainDateOfBirth and setMainPoint follow the same pattern.
        Person mainPerson = getMainUserCached();
        mainPerson.setSex(sex);
        saveMainUser(mainPerson);
    }

    public synchronized String getSex() {
        Person person = getCurrentUser();
        return person == null ? "" : person.getSex();
    }

    /**
     * 获取性别对应的头像
     *
     * @return 头像id
     */
    public synchronized int getSexIcon(String sex) {
        // Any value other than exactly "女", null included, selects the male icon.
        if ("女".equals(sex)) {
            return R.drawable.p_mine_sex_female;
        } else {
            return R.drawable.p_mine_sex_male;
        }
    }

    /**
     * 获取当前用户身高
     *
     * @return 身高, 单位厘米
     */
    public synchronized int getHeight() {
        Person person = getCurrentUser();
        // 175 centimetres is returned when no user is available.
        return person == null ? 175 : person.getHeight();
    }

    public synchronized void setHeight(int height) {
        Person person = getCurrentUser();
        person.setHeight(height);
        setCurrentUser(person);
    }

    public synchronized void setMainHeight(int height) {
        Person mainPerson = getMainUserCached();
        mainPerson.setHeight(height);
        saveMainUser(mainPerson);
    }

    public synchronized void setMainPicPath(String picPath) {
        Person mainPerson = getMainUserCached();
        mainPerson.setPicPath(picPath);
        saveMainUser(mainPerson);
    }

    /**
     * 获取当前用户的头像信息
     */
    public synchronized String getPicPath() {
        Person person = getCurrentUser();
        return person == null ? "" : person.getPicPath();
    }

    public synchronized void setDateOfBirth(String dateOfBirth) {
        Person person = getCurrentUser();
        // dateOfBirth must be a numeric string; Long.valueOf throws NumberFormatException
        // otherwise, so "abc" throws.
        person.setDateOfBirth(Long.valueOf(dateOfBirth));
        setCurrentUser(person);
    }

    public synchronized void setMainDateOfBirth(String dateOfBirth) {
        Person mainPerson = getMainUserCached();
        mainPerson.setDateOfBirth(Long.valueOf(dateOfBirth));
        saveMainUser(mainPerson);
    }

    /**
     * 获取出生年月, 如果为空, 返回"0"
     *
     * @return 出生年月时间戳
     */
    public synchronized String getDateOfBirth() {
        Person person = getCurrentUser();
        // Returns the stored number as text, or "0" when there is no user or no birth date, in the
        // string form setDateOfBirth accepts.
        String dateOfBirth = "0";
        if (person != null && person.getDateOfBirth() != null) {
            dateOfBirth = String.valueOf(person.getDateOfBirth());
        }
        return dateOfBirth;
    }

    public synchronized void setToken(Context context, String token) {
        globalConfigRequester.setToken(context, token);
    }

    /**
     * 获取token
     */
    public synchronized String getToken(Context context) {
        return globalConfigRequester.getToken(context);
    }

    @Deprecated
    public synchronized String getToken() {
        return getToken(BaseApplication.getInstance());
    }

    public synchronized void clearInfo() {
        // Clears the token, the current user and the cached main user. Afterwards,
        // getMainUserCached outside guide mode triggers logoutFromApp.
        globalConfigRequester.setToken(BaseApplication.getInstance(), null);
        UserManager.getInstance().setCurrentUser(null);
        globalConfigRequester.setMainPerson(null);
    }

    /**
     * 判断当前用户是否为主用户
     */
    public synchronized boolean isCurrentUserMain() {
        Person currentUser = getCurrentUser();
        Person mainUser = getMainUserCached();
        // True when current and main share a member id. Because getCurrentUser substitutes the
        // main user when Person.current is null, this is also true in that case.
        return currentUser != null && mainUser != null && currentUser.getMemberIdNo() == mainUser.getMemberIdNo();
    }

    /**
     * 更新本地缓存中用户积分
     */
    public synchronized void setMainPoint(int point) {
        Person mainPerson = getMainUserCached();
        mainPerson.setPoint(point);
        saveMainUser(mainPerson);
    }

    /**
     * 获取当前用户积分
     * @return : 积分
     */
    public synchronized int getPoint() {
        Person person = getCurrentUser();
        return person == null ? 0 : person.getPoint();
    }

}
