/*
 * The constructor passes 0 to the ResponseBean constructor and stores a code and a description.
 * These have getters but no setters, so they are fixed once the bean is built.
 */
package com.seldazo.common.beans.response;

/**
 * Error answer (type 0), also made by ServerConnector when the server cannot be reached.
 */
public class ErrorResponseBean extends ResponseBean {

    private static final long serialVersionUID = 1L;

    private int errorCode;
    private String errorDescription;

    public ErrorResponseBean(int errorCode, String errorDescription) {
        // Type 0 marks the answer as an error for code that checks getResponseType.
        super(0);
        this.errorCode = errorCode;
        this.errorDescription = errorDescription;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    @Override
    public String toString() {
        // Example: code 5 with description "timeout" prints as ErrorResponseBean[errorCode=5,
        // timeout].
        return "ErrorResponseBean[errorCode=" + errorCode + ", " + errorDescription + "]";
    }
}
