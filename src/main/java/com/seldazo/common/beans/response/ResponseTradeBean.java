/*
 * Carries trades as a TradeBean array; the getter returns the stored array itself, so writing into
 * it changes this response.
 */
package com.seldazo.common.beans.response;

import com.seldazo.common.beans.persist.TradeBean;

/**
 * Trades of a project (3003).
 */
public class ResponseTradeBean extends ResponseBean {

    private static final long serialVersionUID = 1L;

    private TradeBean[] beanList;

    public TradeBean[] getBeanList() {
        return beanList;
    }

    public void setBeanList(TradeBean[] beanList) {
        this.beanList = beanList;
    }
}
