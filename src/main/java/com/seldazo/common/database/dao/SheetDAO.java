package com.seldazo.common.database.dao;

import com.seldazo.common.beans.persist.SheetBean;
import com.seldazo.common.db.SessionManager;

import org.hibernate.Session;

/** The legacy sheets (before version 3.2), read by the conversion to drawings. */
public class SheetDAO {

    /** the legacy sheet of the project at this grid position, or null */
    public static SheetBean findSheetBean(int idProj, int gridX, int gridY, int gridZ, Session session) {
        return SessionManager.findFirst(" from SheetBean as sheet where sheet.proj_id = ? and sheet.grid_x = ? and sheet.grid_y = ? and sheet.grid_z = ? order by sheet.id ",
                session, idProj, gridX, gridY, gridZ);
    }
}
