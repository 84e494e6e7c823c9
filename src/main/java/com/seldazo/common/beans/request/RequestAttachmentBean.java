package com.seldazo.common.beans.request;

import com.seldazo.common.beans.persist.AttachmentBean;

/**
 * Upload of a new attachment (6020); the file travels beside the bean.
 */
public class RequestAttachmentBean extends RequestBean {

    private static final long serialVersionUID = 1L;

    private AttachmentBean attachmentBean;

    public AttachmentBean getAttachmentBean() {
        return attachmentBean;
    }

    public void setAttachmentBean(AttachmentBean attachmentBean) {
        this.attachmentBean = attachmentBean;
    }
}
