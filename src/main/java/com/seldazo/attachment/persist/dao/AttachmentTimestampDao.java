package com.seldazo.attachment.persist.dao;

import com.seldazo.attachment.dao.AttachmentDao;

import java.util.Date;

import org.hibernate.Session;

/** The attachment date the sync table records after a project download. */
public class AttachmentTimestampDao {

    /** the newest modification date of the project's attachments, or null */
    public static Date getLastModifiedDateForProject(int projId, Session session) {
        return AttachmentDao.getLastModifiedDate(projId, session);
    }
}
