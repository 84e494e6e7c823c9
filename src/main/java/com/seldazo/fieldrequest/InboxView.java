package com.seldazo.fieldrequest;

/**
 * The communicator's inboxes as the wizard and the sync see them: rebuilt from the local database after a
 * request was saved or synchronised, shown again with the rows selected before, and the preview of the
 * selected request of a type (1 = FRFI, 2 = SR).
 */
public interface InboxView {

    /**
     * The shown tests call this and then setModels, in that order, before an inbox row is
     * selected.
     */
    void refreshInboxes();

    void setModels();

    void restoreSelectedRows();

    void showPreview(int type);
}
