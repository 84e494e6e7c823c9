/*
 * Shows the project's documents in two cards of a CardLayout. The index card holds a tree of
 * categories and their documents; the document card holds one document's title and revisions.
 * currentDocument links the cards and is shared by all paths: a tree click sets it, the back
 * button clears it, reload can restore it from a per-project properties file, and saveState writes
 * it there. Opening a document or revision goes through controller actions that carry
 * "documentsIndex" as their host.
 */
package com.seldazo.client.ui.widgets.panels;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;

import com.seldazo.client.controller.ClientAction;
import com.seldazo.client.controller.FastCatController;
import com.seldazo.client.grid.DocumentFacade;
import com.seldazo.client.grid.ProjectFacade;
import com.seldazo.client.ui.viewer.base.SheetViewer;
import com.seldazo.client.ui.widgets.WidgetFactory;
import com.seldazo.common.beans.persist.CategoryBean;
import com.seldazo.common.beans.persist.DocumentBean;
import com.seldazo.common.beans.persist.DocumentRevisionBean;

/**
 * The documents viewer: the project's documents by category (the index), and one document with its revisions.
 * A document or revision opens in the computer's own application for its file type.
 */
public class DocumentPanel extends SheetViewer {

    private static final long serialVersionUID = 1L;

    private static Logger log = Logger.getLogger(DocumentPanel.class);

    private final CardLayout cards = new CardLayout();
    private final JPanel cardPanel = new JPanel(cards);
    /**
     * The placeholder root is replaced by reload when the constructor ends.
     */
    private final JTree tree = new JTree(new DefaultTreeModel(new DefaultMutableTreeNode("Documents")));
    private final JLabel documentTitle = new JLabel(" ");
    private final DefaultListModel<DocumentRevisionBean> revisions = new DefaultListModel<DocumentRevisionBean>();
    private DocumentBean currentDocument;

    public DocumentPanel() {
        super("documentsIndex");
        // Drops any children already added, so this panel holds only the card panel under its own
        // BorderLayout.
        removeAll();
        setLayout(new BorderLayout());
        // With the root hidden, categories appear as the top rows.
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);
        tree.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                TreePath path = tree.getPathForLocation(e.getX(), e.getY());
                // A click that lands on no row gives a null path.
                if (path == null) {
                    return;
                }
                Object o = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
                // Clicks on category nodes are ignored. One click picks the document; a double
                // click also asks for the single-document view.
                if (o instanceof DocumentBean) {
                    currentDocument = (DocumentBean) o;
                    if (e.getClickCount() == 2) {
                        FastCatController.showSingleDocument();
                    }
                }
            }
        });
        cardPanel.add(new JScrollPane(tree), "index");

        JPanel single = new JPanel(new BorderLayout(0, 8));
        single.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        documentTitle.setFont(documentTitle.getFont().deriveFont(Font.BOLD, 18f));
        single.add(documentTitle, BorderLayout.NORTH);
        final JList<DocumentRevisionBean> revisionList = new JList<DocumentRevisionBean>(revisions);
        revisionList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                DocumentRevisionBean rev = revisionList.getSelectedValue();
                if (e.getClickCount() == 2 && rev != null && currentDocument != null) {
                    // The Dimension carries two ids, the document as width and the revision as
                    // height: document 12, revision 5 gives Dimension(12, 5).
                    FastCatController.doUIAction(ClientAction.LOAD_DOCUMENT_REVISION, "documentsIndex",
                            new Dimension(currentDocument.getId(), rev.getId()));
                }
            }
        });
        single.add(new JScrollPane(revisionList), BorderLayout.CENTER);
        JButton open = new JButton("Open Current Revision");
        open.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (currentDocument != null) {
                    FastCatController.doUIAction(ClientAction.LOAD_DOCUMENT, "documentsIndex",
                            Integer.valueOf(currentDocument.getId()));
                }
            }
        });
        JButton back = new JButton("All Documents");
        back.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Cleared before switching, so the index shows with no document chosen.
                currentDocument = null;
                FastCatController.showDocuments();
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        buttons.add(back);
        buttons.add(open);
        single.add(buttons, BorderLayout.SOUTH);
        cardPanel.add(single, "document");
        add(cardPanel, BorderLayout.CENTER);
        // Fills the tree at construction and may bring back the document saved for this project.
        reload();
    }

    /** The document shown on its own, or null while the index shows. */
    public DocumentBean getCurrentDocument() {
        return currentDocument;
    }

    /** Reads the categories and documents of the loaded project again. */
    public void reload() {
        // Builds a fresh tree each time. With no project loaded the tree stays empty.
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("Documents");
        if (ProjectFacade.isProjectLoaded()) {
            for (CategoryBean category : DocumentFacade.getCategories(ProjectFacade.getProjectId())) {
                DefaultMutableTreeNode node = new DefaultMutableTreeNode(category);
                for (DocumentBean document : category.getDocuments()) {
                    node.add(new DefaultMutableTreeNode(document));
                }
                root.add(node);
            }
        }
        tree.setModel(new DefaultTreeModel(root));
        // The key is "document." plus the project id: with project 7 loaded, document.7=42 loads
        // document 42.
        String saved = loadState().getProperty("document." + projectKey());
        // A saved id is used only when no document is chosen yet, so a choice made in this session
        // wins.
        if (saved != null && currentDocument == null) {
            try {
                currentDocument = DocumentFacade.getDocument(Integer.parseInt(saved));
            } catch (NumberFormatException e) {
                // A value that is not a number is ignored.
                currentDocument = null;
            }
        }
    }

    public void showIndex() {
        cards.show(cardPanel, "index");
    }

    public void showDocument() {
        if (currentDocument == null) {
            // With no document chosen the index is shown instead.
            showIndex();
            return;
        }
        // Fetches the document again so the revision list is current. If the fetch finds nothing,
        // the list stays empty but the title still shows.
        DocumentBean document = DocumentFacade.getDocument(currentDocument.getId());
        revisions.clear();
        if (document != null && document.getRevisions() != null) {
            for (DocumentRevisionBean rev : document.getRevisions()) {
                revisions.addElement(rev);
            }
        }
        documentTitle.setText(currentDocument.toString());
        cards.show(cardPanel, "document");
    }

    public void expandAll(boolean expand) {
        WidgetFactory.expandAllRows(tree, expand);
    }

    private static String projectKey() {
        // All state saved while no project is loaded shares the key "document.none".
        return ProjectFacade.isProjectLoaded() ? String.valueOf(ProjectFacade.getProjectId()) : "none";
    }

    private static File getStateFile() {
        // The file lives in the directory named by the application.home system property.
        return new File(System.getProperty("application.home"), "documents.properties");
    }

    /**
     * A missing file gives empty properties. A read error is logged, and whatever was read is
     * returned.
     */
    private static Properties loadState() {
        Properties p = new Properties();
        File file = getStateFile();
        if (file.exists()) {
            try {
                FileInputStream in = new FileInputStream(file);
                p.load(in);
                in.close();
            } catch (IOException e) {
                log.error("DocumentPanel.loadState()", e);
            }
        }
        return p;
    }

    /** Remembers the document that was open in this project, for the next start. */
    public void saveState() {
        // Reads, changes and rewrites the whole file, so entries for other projects are kept.
        Properties p = loadState();
        if (currentDocument == null) {
            // Closing the document removes the saved entry rather than storing an empty one.
            p.remove("document." + projectKey());
        } else {
            p.setProperty("document." + projectKey(), String.valueOf(currentDocument.getId()));
        }
        try {
            FileOutputStream out = new FileOutputStream(getStateFile());
            p.store(out, "documents viewer");
            out.close();
        } catch (IOException e) {
            log.error("DocumentPanel.saveState()", e);
        }
    }
}
