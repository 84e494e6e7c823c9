package com.seldazo.common.db.dao;

import com.seldazo.common.db.SessionManager;
import com.seldazo.common.beans.persist.FtClientSeatBean;

import java.util.List;

import org.hibernate.Session;

/** The seat (licensed installation) record of this client. */
public class ClientSeatDao {

    /** the stored seat of this client (the first one), or null when none is stored */
    @SuppressWarnings("unchecked")
    public static FtClientSeatBean getClientSeat(Session session) {
        boolean localSession = false;
        if (session == null) {
            localSession = true;
            session = SessionManager.getSession();
        }
        List<FtClientSeatBean> list = session.createQuery(" from FtClientSeatBean as seat order by seat.id ").list();
        FtClientSeatBean seat = list.size() > 0 ? list.get(0) : null;
        if (localSession) {
            SessionManager.closeSession();
        }
        return seat;
    }
}
