/*
 * Copies three keys from a payment result map; a missing key leaves its field null.
 * getResultStatus gives the status code for the caller to check, and toString joins all three.
 */
package com.xj.gobang2.tools;

import java.util.Map;

/** The result map that the Alipay SDK's payV2 returns. */
public class PayResult {
    private final String resultStatus;
    private final String result;
    private final String memo;

    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
