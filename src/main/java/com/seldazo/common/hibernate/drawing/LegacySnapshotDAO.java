package com.seldazo.common.hibernate.drawing;

import com.seldazo.common.beans.persist.SnapshotBean;
import com.seldazo.common.db.SessionManager;

import java.util.ArrayList;

import org.hibernate.Session;

/** The legacy snapshots (SNAPSHOTS), read by the conversion to FtSnapshotBean. */
public class LegacySnapshotDAO {

    /** the legacy snapshots by id: only the local ones (negative ids) when localOnly, else all */
    public static ArrayList<SnapshotBean> selectSnapshots(Session session, boolean localOnly) {
        String hql = localOnly
                ? " from SnapshotBean as snapshot where snapshot.id < 0 order by snapshot.id "
                : " from SnapshotBean as snapshot order by snapshot.id ";
        return new ArrayList<SnapshotBean>(SessionManager.<SnapshotBean>list(hql, session));
    }
}
