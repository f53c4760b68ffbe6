/*
 * Callback contract for a login attempt: success delivers the person, a role string and a token;
 * failure delivers an exception.
 */
package com.hk1949.jkhypat.account.business.response;

import com.hk1949.jkhypat.bean.Person;

public interface OnLoginListener {
    void onLoginSuccess(Person person, String role, String token);
    void onLoginFail(Exception exception);
}
