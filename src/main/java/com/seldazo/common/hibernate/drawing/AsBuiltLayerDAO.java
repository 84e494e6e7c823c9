package com.seldazo.common.hibernate.drawing;

import com.seldazo.common.beans.persist.AsBuiltLayerBean;
import com.seldazo.common.db.SessionManager;

import java.util.ArrayList;

import org.hibernate.Session;

/** The legacy markups (ASBUILT_LAYERS), read by the conversion to FtMarkupBean. */
public class AsBuiltLayerDAO {

    /** the legacy markups by id: only the local ones (negative ids) when localOnly, else all */
    public static ArrayList<AsBuiltLayerBean> selectAsBuiltLayers(Session session, boolean localOnly) {
        String hql = localOnly
                ? " from AsBuiltLayerBean as layer where layer.id < 0 order by layer.id "
                : " from AsBuiltLayerBean as layer order by layer.id ";
        return new ArrayList<AsBuiltLayerBean>(SessionManager.<AsBuiltLayerBean>list(hql, session));
    }
}
