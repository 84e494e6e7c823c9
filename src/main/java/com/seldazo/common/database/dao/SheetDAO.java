package com.seldazo.common.database.dao;

import com.seldazo.common.beans.persist.SheetBean;

import java.util.List;

import org.hibernate.Session;

/** The legacy sheets (before version 3.2), read by the conversion to drawings. */
public class SheetDAO {

    /** the legacy sheet of the project at this grid position, or null */
    @SuppressWarnings("unchecked")
    public static SheetBean findSheetBean(int idProj, int gridX, int gridY, int gridZ, Session session) {
        List<SheetBean> list = session.createQuery(" from SheetBean as sheet where sheet.proj_id = ? and sheet.grid_x = ? and sheet.grid_y = ? and sheet.grid_z = ? order by sheet.id ")
                .setInteger(0, idProj)
                .setInteger(1, gridX)
                .setInteger(2, gridY)
                .setInteger(3, gridZ)
                .list();
        return list.size() > 0 ? list.get(0) : null;
    }
}
