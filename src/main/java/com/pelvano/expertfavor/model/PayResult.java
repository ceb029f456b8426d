/*
 * Pulls the resultStatus value out of a raw payment result string. The other fields are left
 * unread.
 */
package com.pelvano.expertfavor.model;

/**
 * 支付宝支付结果，解析 resultStatus={..};result={..};memo={..}
 */
public class PayResult {
    private String resultStatus;

    public PayResult(String rawResult) {
        // Splits on each semicolon. A field value that itself contains a semicolon would be cut
        // apart here.
        for (String part : rawResult.split(";")) {
            if (part.startsWith("resultStatus={")) {
                // Keeps the text between the prefix and the last closing brace, so
                // resultStatus={42} gives 42. If no part matches, the status stays null.
                resultStatus = part.substring("resultStatus={".length(), part.lastIndexOf("}"));
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
