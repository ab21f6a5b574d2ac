// Stand-in for the KS3 Android SDK (cloud object storage, not to be had): the error a failed transfer reports.
package com.ksyun.ks3.exception;

public class Ks3Error {

    private final String errorCode;
    private final String errorMessage;

    public Ks3Error(String errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
