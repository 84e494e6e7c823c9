/*
 * Success answer carrying a list of AttachmentBean objects; its implicit constructor reaches the
 * no-argument ResponseBean constructor, so the response type is 1.
 */
package com.seldazo.common.beans.response;

import com.seldazo.common.beans.persist.AttachmentBean;
import java.util.ArrayList;

/**
 * Attachments (6017, 6020).
 */
public class ResponseAttachmentBean extends ResponseBean {

    private static final long serialVersionUID = 1L;

    /**
     * Null until set; the getter returns the list itself, not a copy.
     */
    private ArrayList<AttachmentBean> attachmentBeanList;

    public ArrayList<AttachmentBean> getAttachmentBeanList() {
        return attachmentBeanList;
    }

    public void setAttachmentBeanList(ArrayList<AttachmentBean> attachmentBeanList) {
        this.attachmentBeanList = attachmentBeanList;
    }
}
