package com.seldazo.common.drawing;

import com.seldazo.common.db.SessionManager;
import com.seldazo.common.beans.persist.FtUserBean;
import com.seldazo.common.util.security.PasswordHasher;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class FtUserService {

    private static Logger log = Logger.getLogger(FtUserService.class);

    /** the user with this id, or null */
    public static FtUserBean findById(int userId) {
        // With no session given, the query runs in the thread's session.
        return SessionManager.findFirst(" from FtUserBean as userbean where userbean.id = ? ", null, userId);
    }

    /** the user whose id is given as text (as the "current.user" property holds it), or null */
    public static FtUserBean retrieveUser(String userId) {
        if (log.isInfoEnabled()) {
            log.info("FtUserService.retrieveUser() - invoked for user id = [" + userId + "]");
        }
        if (userId == null || userId.trim().length() == 0) {
            return null;
        }
        // The text is trimmed first. Text that is not a number throws NumberFormatException.
        return findById(Integer.parseInt(userId.trim()));
    }

    /** the user with this login name, or null */
    @SuppressWarnings("unchecked")
    public static FtUserBean findByUsername(String username) {
        if (log.isInfoEnabled()) {
            log.info("FtUserService.findByUsername() - invoked for [" + username + "]");
        }
        // Joins the thread's session, which is given back before returning.
        Session session = SessionManager.getSession();
        List<FtUserBean> list = session.createQuery(" from FtUserBean as userbean where userbean.username = ? ")
                .setString(0, username)
                .list();
        // When several users share the name, the first one found is returned.
        FtUserBean user = list.size() > 0 ? list.get(0) : null;
        SessionManager.closeSession();
        return user;
    }

    /** whether the user is a member of the project */
    public static boolean hasAccess(int userId, int projId) {
        // Parameters are bound in order: the user id, then the project id.
        return SessionManager.findFirst(" from FtUserProjectBean as userproject where userproject.idUser = ? and userproject.idProj = ? ",
                null, userId, projId) != null;
    }

    /**
     * Saves or updates one user with its project memberships.
     * If no session is passed in, a session is opened, committed and closed here.
     */
    public static void saveUser(FtUserBean user, Session session) {
        if (log.isInfoEnabled()) {
            log.info("FtUserService.saveUser() - saving user id = [" + user.getId() + "]");
        }
        // update is false, so the user is merged: inserted when its id is unknown, otherwise
        // copied over the stored row.
        SessionManager.store(user, false, session, null);
    }

    /** saves or updates the users sent by the server */
    public static void saveUsers(ArrayList<FtUserBean> users, Session session) {
        if (log.isInfoEnabled()) {
            log.info("FtUserService.saveUsers() - invoked with [" + (users == null ? 0 : users.size()) + "] users.");
        }
        // A null list does nothing. An empty list still opens and commits a transaction when no
        // session is given.
        if (users == null) {
            return;
        }
        SessionManager.storeAll(users, session);
    }

    /**
     * stores the password hash of a user as it is (null wipes the locally cached password)
     *
     * @return false when the user is unknown or the database refused the change
     */
    public static boolean updatePassword(int userId, String passwordHash) {
        if (log.isInfoEnabled()) {
            log.info("FtUserService.updatePassword() - invoked for user id = [" + userId + "]");
        }
        boolean stored = false;
        Session session = SessionManager.getSession();
        Transaction transaction = session.beginTransaction();
        try {
            FtUserBean user = (FtUserBean) session.createQuery(" from FtUserBean as userbean where userbean.id = ? ")
                    .setInteger(0, userId)
                    .uniqueResult();
            if (user != null) {
                user.setPassword(passwordHash);
                session.update(user);
            }
            // The commit also runs when no user was found, in which case nothing changed.
            transaction.commit();
            stored = user != null;
        } catch (HibernateException he) {
            log.error("FtUserService.updatePassword() - exception occurred:", he);
            transaction.rollback();
        }
        SessionManager.closeSession();
        return stored;
    }

    /**
     * Stores a salted hash of the new password for the user with this login name.
     *
     * @return the user's id, or null when the user is unknown or the password could not be stored
     */
    public static Integer updatePassword(String username, String newPassword) {
        // The lookup and the update use separate uses of the thread's session.
        FtUserBean user = findByUsername(username);
        if (user == null) {
            if (log.isEnabledFor(Level.ERROR)) {
                log.error("FtUserService.updatePassword() - no local user [" + username + "]");
            }
            return null;
        }
        String hash;
        try {
            // The hash is made here. The int overload stores whatever string it is given.
            hash = PasswordHasher.createSaltedHash(newPassword);
        } catch (Exception e) {
            log.error("FtUserService.updatePassword() - could not hash the password:", e);
            return null;
        }
        if (!updatePassword(user.getId(), hash)) {
            log.error("FtUserService.updatePassword() - password of [" + username + "] was not stored");
            return null;
        }
        return Integer.valueOf(user.getId());
    }
}
