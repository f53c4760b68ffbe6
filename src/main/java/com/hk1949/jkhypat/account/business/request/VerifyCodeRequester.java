/*
 * Requests and checks verification codes for a mobile number, posting through the inherited
 * asyncBusinessRequester and returning the string postViaHttp gives back. sendVerifyCode and
 * verify decide success by comparing the reply's result field with "success" and take failure text
 * from message. getCode instead parses a BusinessResponse. Transport errors reach each listener's
 * fail method unchanged, and server-side failures are wrapped by getErrorException.
 */
package com.hk1949.jkhypat.account.business.request;

import com.hk1949.jkhypat.account.business.response.OnSendVerifyCodeListener;
import com.hk1949.jkhypat.account.business.response.OnVerifyListener;
import com.hk1949.jkhypat.account.data.model.VerifyCode;
import com.hk1949.jkhypat.account.data.net.VerifyCodeUrl;
import com.hk1949.jkhypat.global.business.request.impl.BusinessRequester;
import com.hk1949.jkhypat.global.business.request.impl.OnRequestBusinessListener;
import com.hk1949.jkhypat.global.data.model.BusinessResponse;
import com.hk1949.jkhypat.physicalexam.business.response.OnGetCodeListener;

import java.util.HashMap;
import java.util.Map;

public class VerifyCodeRequester extends BusinessRequester {

    public String sendAddFamilyMemberVerifyCode(String mobilephone, OnSendVerifyCodeListener onSendVerifyCodeListener) {
        return sendVerifyCode(mobilephone, "2", onSendVerifyCodeListener);
    }

    public String sendLoginVerifyCode(String mobilephone, OnSendVerifyCodeListener onSendVerifyCodeListener) {
        return sendVerifyCode(mobilephone, "7", onSendVerifyCodeListener);
    }

    public String sendForgetPasswordVerifyCode(String mobilephone, OnSendVerifyCodeListener onSendVerifyCodeListener) {
        return sendVerifyCode(mobilephone, "3", onSendVerifyCodeListener);
    }

    /**
     * The three public send methods differ only in the getType string they pass here, and each
     * posts to the same sendCode URL.
     */
    private String sendVerifyCode(String mobilephone, String type, final OnSendVerifyCodeListener onSendVerifyCodeListener) {
        Map<String, Object> params = new HashMap<>();
        params.put("mobilephone", mobilephone);
        params.put("getType", type);
        String paramsStr = dataParser.toDataStr(params);
        return asyncBusinessRequester.postViaHttp(VerifyCodeUrl.sendCode(),
                paramsStr, new OnRequestBusinessListener() {
                    @Override
                    public void onBusinessSuccess(String response) {
                        // With the literal as receiver, a null result value counts as failure
                        // rather than throwing.
                        if ("success".equals(dataParser.getValue(response, "result", String.class))) {
                            onSendVerifyCodeListener.onSendVerifyCodeSuccess();
                        } else {
                            onSendVerifyCodeListener.onSendVerifyCodeFail(getErrorException(dataParser.getValue(response, "message", String.class)));
                        }
                    }

                    @Override
                    public void onBusinessFail(Exception error) {
                        onSendVerifyCodeListener.onSendVerifyCodeFail(error);
                    }
                });

    }

    /**
     * 验证验证码
     *
     * @param verifyCode
     * @param onVerifyListener
     * @return
     */
    public String verify(VerifyCode verifyCode, final OnVerifyListener onVerifyListener) {
        Map<String, Object> params = new HashMap<>();
        // No getType is sent here: the body holds only the number and the code.
        params.put("mobilephone", verifyCode.getMobilephone());
        params.put("code", verifyCode.getVerifyCode());
        String paramsStr = dataParser.toDataStr(params);
        return asyncBusinessRequester.postViaHttp(VerifyCodeUrl.confirmCode(),
                paramsStr, new OnRequestBusinessListener() {
                    @Override
                    public void onBusinessSuccess(String response) {
                        if ("success".equals(dataParser.getValue(response, "result", String.class))) {
                            onVerifyListener.onVerifySuccess();
                        } else {
                            onVerifyListener.onVerifyFail(getErrorException(dataParser.getValue(response, "message", String.class)));
                        }
                    }

                    @Override
                    public void onBusinessFail(Exception error) {
                        onVerifyListener.onVerifyFail(error);
                    }
                });
    }

    /**
     * 发送验证码
     *
     * @param code
     * @param onGetCodeListener
     * @return
     */
    public String getCode(VerifyCode code, final OnGetCodeListener onGetCodeListener) {
        // Unlike sendVerifyCode, this serialises the whole VerifyCode object, so the body's field
        // names come from that class rather than from a hand-built map.
        String params = dataParser.toDataStr(code);
        return asyncBusinessRequester.postViaHttp(VerifyCodeUrl.sendCode(),
                params, new OnRequestBusinessListener() {
                    @Override
                    public void onBusinessSuccess(String response) {
                        BusinessResponse res = dataParser.parseObject(response, BusinessResponse.class);
                        if (res.success()) {
                            onGetCodeListener.onGetCodeSuccess();
                        } else {
                            // Success is judged by the parsed BusinessResponse, but the failure
                            // text is read from the error field, not from message as in the other
                            // methods.
                            onGetCodeListener.onGetCodeFail(getErrorException(dataParser.getValue(response, "error", String.class)));
                        }
                    }

                    @Override
                    public void onBusinessFail(Exception error) {
                        onGetCodeListener.onGetCodeFail(error);
                    }
                });
    }


}
