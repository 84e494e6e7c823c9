/*
 * Request carrying one DeviceHistoryBean. The inherited request type selects which of the listed
 * operations it stands for, because all of them share this single payload field.
 */
package com.seldazo.common.beans.request;

import com.seldazo.common.beans.persist.DeviceHistoryBean;

/**
 * Usage statistics, error log, login (5020) and forgotten password (5022) requests.
 */
public class RequestDeviceHistoryBean extends RequestBean {

    private static final long serialVersionUID = 1L;

    private DeviceHistoryBean deviceHistBean;

    public DeviceHistoryBean getDeviceHistBean() {
        return deviceHistBean;
    }

    public void setDeviceHistBean(DeviceHistoryBean deviceHistBean) {
        this.deviceHistBean = deviceHistBean;
    }
}
