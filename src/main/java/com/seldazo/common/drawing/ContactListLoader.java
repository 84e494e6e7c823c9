package com.seldazo.common.drawing;

import com.seldazo.common.db.SessionManager;
import com.seldazo.common.beans.persist.ProjectContactBean;

import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.Transaction;

/** The contacts of the projects (people field requests are sent to). */
public class ContactListLoader {

    private static Logger log = Logger.getLogger(ContactListLoader.class);

    /** the contacts of a project, by id; an empty list when there are none */
    public static ArrayList<ProjectContactBean> loadContacts(int projId) {
        return new ArrayList<ProjectContactBean>(SessionManager.<ProjectContactBean>list(
                " from ProjectContactBean as contact where contact.proj_id = ? order by contact.id ", null, projId));
    }

    /**
     * Saves or updates the contacts sent by the server.
     * If no session is passed in, a session is opened, committed and closed here.
     */
    public static void saveContacts(ArrayList<ProjectContactBean> contacts, Session session, Transaction transaction) {
        if (log.isInfoEnabled()) {
            log.info("ContactListLoader.saveContacts() - invoked with [" + (contacts == null ? 0 : contacts.size()) + "] contacts.");
        }
        if (contacts == null) {
            return;
        }
        SessionManager.storeAll(contacts, session);
    }
}
