package com.seldazo.fieldrequest;

import java.util.ArrayList;
import java.util.Set;

import com.seldazo.attachment.dao.FieldRequestCommentDao;
import com.seldazo.attachment.dao.FieldRequestContactDao;
import com.seldazo.chooser.MessagePreviewPane;
import com.seldazo.chooser.MessageRenderer;
import com.seldazo.common.beans.persist.FieldRequestBean;
import com.seldazo.common.beans.persist.FieldRequestCommentBean;
import com.seldazo.common.beans.persist.FieldRequestContactBean;
import com.seldazo.fieldrequest.data.ContactSetUtil;

/**
 * Loads a field request's thread (comments with their attachments) and recipients from the local
 * database into the bean, which the reply and edit wizards then work on, and shows it in a preview pane.
 */
public class PreviewPopulator {

    public static void populate(MessagePreviewPane pane, FieldRequestBean request) {
        ArrayList<FieldRequestCommentBean> comments = FieldRequestCommentDao.getCommentsForRequest(request.getId(), null);
        Set<FieldRequestContactBean> contactRows = FieldRequestContactDao.getAllContactsForRequest(request.getId(), null);
        request.setCommentList(comments);
        request.setContactList(contactRows);
        pane.setText(MessageRenderer.toHtml(request, ContactSetUtil.toSet(contactRows), comments));
    }
}
