package com.seldazo.common.beans.persist;

import com.seldazo.client.ui.widgets.Marker;

public class FtFastLinkBean extends FtSheetItemBean<FtFastLinkRevBean> implements Comparable<FtFastLinkBean> {

    private static final long serialVersionUID = 1L;

    public FtFastLinkBean() {
    }

    /** The pin drawn for this link at its origin, in the colour its link type carries. */
    public Marker getMarker() {
        FtFastLinkRevBean rev = getCurrentRevision();
        int type = rev.getLinkTo_type();
        int pin;
        if (type == 200) {
            pin = FtFastLinkRevBean.PIN_SNAPSHOT;
        } else if (type >= 80 && type < 85) {
            pin = FtFastLinkRevBean.PIN_PURPLE;
        } else if (type < 75) {
            pin = type / 5;
        } else {
            pin = FtFastLinkRevBean.PIN_GREEN;
        }
        Marker marker = new Marker(rev.getOrigin_x(), rev.getOrigin_y(), pin, getTitle());
        marker.setFastLink(this);
        return marker;
    }

    /** Fast links sort by title. */
    public int compareTo(FtFastLinkBean other) {
        return compareTitles(other);
    }
}
