package com.seldazo.common.db;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.ToIntFunction;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.Configuration;

/**
 * Hands out the Hibernate session of the current thread.
 * <p>
 * One session is bound to a thread. {@link #openSession()} and {@link #getSession()} return it (opening it
 * on the first call) and count one more user; {@link #closeSession()} counts one user less and closes the
 * session when the last one is done. So a DAO called with no session inside a caller's session works in
 * the caller's session and transaction.
 * <p>
 * The session factory is built from {@code hibernate.cfg.xml} and the database at
 * {@code ${derby.system.home}/${construction.database.name}}; it is built anew when these properties
 * name another database.
 */
public class SessionManager {

    private static Logger log = Logger.getLogger(SessionManager.class);

    private static final ThreadLocal<Session> session = new ThreadLocal<Session>();
    /**
     * The number of nested openers of the thread's session. It is only set while that session is
     * held in the thread.
     */
    private static final ThreadLocal<Integer> users = new ThreadLocal<Integer>();

    private static SessionFactory sessionFactory;
    private static String factoryUrl;

    /** Opens (or joins) the session of the current thread. */
    public static Session openSession() {
        Session s = session.get();
        // A session closed elsewhere is replaced by a new one and the count restarts at 0, so
        // earlier opens no longer count.
        if (s == null || !s.isOpen()) {
            s = getSessionFactory().openSession();
            session.set(s);
            users.set(0);
        }
        users.set(users.get() + 1);
        return s;
    }

    /** Same as {@link #openSession()}. */
    public static Session getSession() {
        return openSession();
    }

    /** Ends one use of the current thread's session; the last one closes it. */
    public static void closeSession() {
        Session s = session.get();
        // Closing with no session bound to the thread does nothing.
        if (s == null) {
            return;
        }
        // Each close takes back one open. The session is closed only when the count drops to 0.
        int n = users.get() - 1;
        if (n > 0) {
            users.set(n);
            return;
        }
        // The thread is cleared before close(), so a failing close still leaves no stale session
        // behind.
        session.remove();
        users.remove();
        if (s.isOpen()) {
            s.close();
        }
    }

    /** What the query (with its int parameters) finds; with no session given, in the thread's session. */
    @SuppressWarnings("unchecked")
    public static <T> List<T> list(String hql, Session session, int... params) {
        // A session passed in belongs to the caller and is never closed here.
        boolean localSession = session == null;
        if (localSession) {
            session = getSession();
        }
        try {
            Query query = session.createQuery(hql);
            for (int i = 0; i < params.length; i++) {
                // Parameters are positional from 0, bound in the order of the "?" marks in the
                // query.
                query.setInteger(i, params[i]);
            }
            return query.list();
        } finally {
            if (localSession) {
                closeSession();
            }
        }
    }

    /** The first bean the query (with its int parameters) finds, or null; with no session given, in the thread's session. */
    public static <T> T findFirst(String hql, Session session, int... params) {
        List<T> list = list(hql, session, params);
        // When several rows match, the first in the query's order is returned.
        return list.size() > 0 ? list.get(0) : null;
    }

    /**
     * Stores a bean: with update true the stored row is updated, otherwise the bean is inserted or
     * replaces the stored one with the same id. If no session is passed in, a session is opened,
     * committed and closed here.
     */
    public static void store(Object bean, boolean update, Session session, Transaction transaction) {
        inTransaction(session, s -> {
            if (update) {
                s.update(bean);
            } else {
                // merge inserts when no row has the bean's id and otherwise copies the bean onto
                // the stored row.
                s.merge(bean);
            }
        });
    }

    /** Inserts the beans or replaces the stored ones with the same ids; with no session given, in one committed here. */
    public static void storeAll(Collection<?> beans, Session session) {
        inTransaction(session, s -> {
            for (Object bean : beans) {
                s.merge(bean);
            }
        });
    }

    /**
     * Makes the stored rows of the entity for the project the given ones: stored rows missing from the
     * list are deleted, the others are saved or updated. If no session is passed in, a session is
     * opened, committed and closed here.
     */
    @SuppressWarnings("unchecked")
    public static <T> void replaceProjectRows(String entity, int projId, List<T> rows, ToIntFunction<T> id,
            Session session, Transaction transaction) {
        inTransaction(session, s -> {
            // entity is the mapped entity name, joined into the query text. The project id is
            // bound as a parameter.
            List<T> stored = s.createQuery(" from " + entity + " as e where e.proj_id = ? ")
                    .setInteger(0, projId)
                    .list();
            for (T old : stored) {
                boolean found = false;
                for (T row : rows) {
                    // Every stored row is checked against every given row. For example, 500 stored
                    // and 500 given rows make 250,000 checks.
                    if (id.applyAsInt(row) == id.applyAsInt(old)) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    // Deletes are issued before the merges and flushed together with them.
                    s.delete(old);
                }
            }
            for (T row : rows) {
                s.merge(row);
            }
        });
    }

    /* does the work and flushes it, in the given session or else in a session opened, committed and closed here */
    private static void inTransaction(Session session, Consumer<Session> work) {
        // With a caller's session, no transaction is begun or committed here. The work is flushed,
        // but committing is left to the caller.
        boolean localSession = session == null;
        Transaction transaction = null;
        if (localSession) {
            session = getSession();
            transaction = session.beginTransaction();
        }
        try {
            work.accept(session);
            session.flush();
            if (localSession) {
                transaction.commit();
            }
        } catch (RuntimeException e) {
            // Only a transaction begun here is rolled back. The exception is always rethrown.
            if (localSession && transaction.isActive()) {
                transaction.rollback();
            }
            throw e;
        } finally {
            if (localSession) {
                closeSession();
            }
        }
    }

    /**
     * Synchronized so that two threads never build or close a factory at the same time.
     */
    private static synchronized SessionFactory getSessionFactory() {
        // Rebuilt from the system properties on every call. For example, home /data and name proj
        // give jdbc:derby:/data/proj on Unix. A missing property is spelled "null".
        String url = "jdbc:derby:" + System.getProperty("derby.system.home") + File.separator
                + System.getProperty("construction.database.name");
        if (sessionFactory == null || !url.equals(factoryUrl)) {
            if (sessionFactory != null) {
                // The old factory is closed before the new one is built.
                sessionFactory.close();
            }
            log.info("SessionManager - building the session factory for " + url);
            Configuration cfg = new Configuration().configure("/hibernate.cfg.xml");
            cfg.setProperty("hibernate.connection.url", url);
            sessionFactory = cfg.buildSessionFactory();
            factoryUrl = url;
        }
        return sessionFactory;
    }
}
