/*
 * Request carrying a list of strings, each joining two ids with a colon, as the class comment
 * describes.
 */
package com.seldazo.common.beans.request;

import java.util.ArrayList;

/**
 * Notification e-mails for uploaded comments (7006), entries "frfiId:commentId".
 */
public class RequestFRFICompleteBean extends RequestBean {

    private static final long serialVersionUID = 1L;

    /**
     * Null until set; the setter stores the list by reference without copying it.
     */
    private ArrayList<String> emailList;

    public ArrayList<String> getEmailList() {
        return emailList;
    }

    public void setEmailList(ArrayList<String> emailList) {
        this.emailList = emailList;
    }
}
