package com.seldazo.common.hibernate.drawing;

import com.seldazo.common.beans.persist.BookmarkBean;
import com.seldazo.common.db.SessionManager;

import java.util.ArrayList;

import org.hibernate.Session;

/** The legacy notes (BOOKMARKS), read by the conversion to FtNoteBean. */
public class BookmarkDAO {

    /** the legacy notes by id: only the local ones (negative ids) when localOnly, else all */
    public static ArrayList<BookmarkBean> selectBookmarks(Session session, boolean localOnly) {
        String hql = localOnly
                ? " from BookmarkBean as bookmark where bookmark.id < 0 order by bookmark.id "
                : " from BookmarkBean as bookmark order by bookmark.id ";
        return new ArrayList<BookmarkBean>(SessionManager.<BookmarkBean>list(hql, session));
    }
}
