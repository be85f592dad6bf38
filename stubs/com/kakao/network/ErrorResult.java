// Stand-in for the Kakao SDK's ErrorResult.
package com.kakao.network;

public class ErrorResult {
    private final int errorCode;
    private final String errorMessage;
    private final Exception exception;
    private final int httpStatus;

    public ErrorResult(int errorCode, String errorMessage, Exception exception, int httpStatus) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.exception = exception;
        this.httpStatus = httpStatus;
    }

    public int getErrorCode() { return errorCode; }

    public String getErrorMessage() { return errorMessage; }

    public Exception getException() { return exception; }

    public int getHttpStatus() { return httpStatus; }

    @Override
    public String toString() { return errorCode + " " + errorMessage; }
}
