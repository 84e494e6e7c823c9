package com.seldazo.common.beans.response;

import java.io.Serializable;

/**
 * Answer of the FastCat server: type 0 is an error (an ErrorResponseBean), type 1 a success
 * (the Response*Bean of the request).
 */
public class ResponseBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private int responseType;

    public ResponseBean() {
        this(1);
    }

    protected ResponseBean(int responseType) {
        this.responseType = responseType;
    }

    public int getResponseType() {
        return responseType;
    }

    public void setResponseType(int responseType) {
        this.responseType = responseType;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[responseType=" + responseType + "]";
    }
}
