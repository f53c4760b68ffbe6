package com.hk1949.jkhypat.pay.ali;

import java.util.Map;

/**
 * The answer of Alipay's PayTask.payV2: the keys "resultStatus" (9000 paid, 8000 being
 * confirmed, anything else not paid), "result" (the signed reply to verify) and "memo".
 */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
