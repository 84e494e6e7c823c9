package com.seldazo.common.beans.request;

import java.io.Serializable;

/**
 * Common supertype of the requests that ServerConnector sends to the FastCat server.
 */
public class RequestBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private int requestType;

    public int getRequestType() {
        return requestType;
    }

    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[requestType=" + requestType + "]";
    }
}
