package com.seldazo.common.db.dao;

import com.seldazo.common.db.SessionManager;
import com.seldazo.common.beans.persist.FtClientSeatBean;

import org.hibernate.Session;

/** The seat (licensed installation) record of this client. */
public class ClientSeatDao {

    /** the stored seat of this client (the first one), or null when none is stored */
    public static FtClientSeatBean getClientSeat(Session session) {
        return SessionManager.findFirst(" from FtClientSeatBean as seat order by seat.id ", session);
    }
}
