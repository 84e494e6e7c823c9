package com.seldazo.common.hibernate.drawing;

import com.seldazo.common.beans.persist.SnapshotBean;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.Session;

/** The legacy snapshots (SNAPSHOTS), read by the conversion to FtSnapshotBean. */
public class LegacySnapshotDAO {

    /** the legacy snapshots by id: only the local ones (negative ids) when localOnly, else all */
    @SuppressWarnings("unchecked")
    public static ArrayList<SnapshotBean> selectSnapshots(Session session, boolean localOnly) {
        String hql = localOnly
                ? " from SnapshotBean as snapshot where snapshot.id < 0 order by snapshot.id "
                : " from SnapshotBean as snapshot order by snapshot.id ";
        List<SnapshotBean> list = session.createQuery(hql).list();
        return new ArrayList<SnapshotBean>(list);
    }
}
