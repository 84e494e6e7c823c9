package com.seldazo.client.session;

import org.apache.log4j.Logger;

/**
 * The logged-in user of this client: id, role in the current project, super-user flag, and the
 * access rule for private items (notes, markups, snapshots, FastLinks).
 */
public class UserSession {

    private static Logger logger = Logger.getLogger(UserSession.class);

    /** What a user wants to do with an item. */
    public enum AccessRight {
        view, edit
    }

    /** viewRestricted value of an item only its creator may see. */
    private static final int RESTRICTED = 1;

    private static final UserSession session = new UserSession();

    private int userId;
    private int roleId;
    private boolean superUser;

    private UserSession() {
    }

    /** The session of the current user. */
    public static UserSession getSession() {
        return session;
    }

    public static int getUserId() {
        return session.userId;
    }

    public static void setUserId(int userId) {
        session.userId = userId;
    }

    public static void setRoleId(int roleId) {
        session.roleId = roleId;
    }

    public static void setSuperUser(boolean superUser) {
        session.superUser = superUser;
    }

    /** The display name of the current user, as the login stored it in "current.username". */
    public static String getCurrentUserName() {
        return System.getProperty("current.username");
    }

    /** 1 for a session of a super (developer) user, whose usage is reported apart, else 0. */
    public static int getBuildStatus() {
        return session.superUser ? 1 : 0;
    }

    public static boolean isLoggedIn() {
        return session.userId > 0;
    }

    /** Takes up the user that the login screen stored in "current.user"; true when a user is logged in then. */
    public static boolean login() {
        if (!isLoggedIn()) {
            String id = System.getProperty("current.user");
            if (id != null && id.trim().length() > 0) {
                session.userId = Integer.parseInt(id.trim());
            }
        }
        if (logger.isInfoEnabled()) {
            logger.info("UserSession.login() - user id = [" + session.userId + "]");
        }
        return isLoggedIn();
    }

    /**
     * Whether the current user may view or edit an item: anyone may view an item that is not
     * restricted; only its creator (or a super user) may view a restricted one or edit any.
     */
    public static boolean checkAccess(AccessRight right, int viewRestricted, int idCreator) {
        if (session.superUser || idCreator == session.userId) {
            return true;
        }
        return right == AccessRight.view && viewRestricted != RESTRICTED;
    }
}
