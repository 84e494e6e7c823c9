/*
 * Drives a seven-card Swing wizard for composing a field request (FRFI or SR): a contact chooser,
 * a message text area, an attachments hub, and four choosers for notes, snapshots, markups and
 * other files. The cards sit in a CardLayout keyed by the entries of cardTitles, and currentCard
 * holds the index of the visible card. Next and Back walk cards 0, 1 and 2, the hub's buttons jump
 * straight to cards 3 through 6, and Back from any of those returns to the hub. Finish validates
 * the choices and closes the overlay. It then hands the work to a BackgroundTask that builds or
 * updates the request's comment, saves it and refreshes the request lists on the AWT thread.
 * Message text is stored through escapeHtml and read back for editing through unescapeHtml.
 */
package com.seldazo.chooser;

import com.seldazo.client.core.worker.BackgroundTask;
import com.seldazo.client.controller.FastCatController;
import com.seldazo.client.grid.ProjectFacade;
import com.seldazo.client.session.UserSession;
import com.seldazo.client.ui.panels.WizardPanel;
import com.seldazo.client.ui.widgets.WidgetFactory;
import com.seldazo.common.SessionManager;
import com.seldazo.common.text.TextAreaUtil;
import com.seldazo.common.beans.persist.AttachmentBean;
import com.seldazo.common.beans.persist.FieldRequestBean;
import com.seldazo.common.beans.persist.FieldRequestCommentBean;
import com.seldazo.common.beans.persist.FtMarkupBean;
import com.seldazo.common.beans.persist.FtNoteBean;
import com.seldazo.common.beans.persist.FtSnapshotBean;
import com.seldazo.common.beans.persist.ProjectContactBean;
import com.seldazo.common.ui.widgets.layout.SpacerPanel;
import com.seldazo.fieldrequest.data.ContactSetUtil;
import com.seldazo.fieldrequest.FieldRequestManager;
import com.seldazo.resources.images.ImageManager;
import com.seldazo.client.ui.widgets.MessageDialogs;
import com.seldazo.app.attachments.AttachmentFactory;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;

import org.apache.log4j.Logger;
import org.jdesktop.swingx.JXPanel;

/**
 * Wizard that collects the contacts, the message and the attachments of a field request.
 */
public class FieldCommunicationWizard extends WizardPanel implements ActionListener {
    private static Logger logger = Logger.getLogger(FieldCommunicationWizard.class);
    /**
     * Shared by every count, "of" and total label on the attachments hub.
     */
    private static final Font labelFont=new Font("Arial", Font.PLAIN, 16);
    
    /**
     * Written by the background half of submitRequest when an attachment lookup throws, and read
     * by its AWT half to choose between refreshing the request lists and showing the not-found
     * dialog; null means the save went through.
     */
    private String errorMessage=null;;
    private FtSnapshotBean [] snapshots;
    private FtSnapshotBean defaultSnapshot;
    private FieldRequestBean fieldRequest;
    private ProjectContactBean [] contacts;
    /**
     * Compared with FieldRequestManager.TYPE_FRFI to pick requestLabel, and stored on a newly
     * built request.
     */
    private int requestType;
    private Integer [] selectedIds;
    /**
     * Kept apart from requestType and passed to showPreview once a save succeeds.
     */
    private int initialType;
    /**
     * Either "FRFI" or "SR"; used in every title and dialog text the wizard shows.
     */
    private String requestLabel;

    private JButton backButton;
    private JButton nextButton;
    private JButton cancelButton;
    private JButton finishButton;

    private String [] cardTitles;

    /**
     * Item list handed to filePanel. It starts empty, and updateCounts reads the chooser's item
     * count back as the file total.
     */
    private ArrayList<FtSnapshotBean> snapshotList = new ArrayList<FtSnapshotBean>();
    /**
     * Index into cardTitles of the card on screen, 0 to 6. The card keys equal those titles, so
     * this index alone decides which card, title and button states apply.
     */
    private int currentCard = 0;
    private JXPanel cardPanel;
    /**
     * Set by cancelWizard: true when the wizard closes without asking, false when the user asked
     * to cancel.
     */
    private boolean cancelled;

    private ChooserItem[] contactEntries;
    private ArrayList<String> cardKeys;
    private JScrollPane scrollPane;
    private JButton extraButton;

    /**
     * Choosers built by the build...Panel methods; Finish reads their selected counts and
     * submitRequest reads their selections.
     */
    private FilteringProjectComponentChooser contactPanel,
    snapshotPanel,
    filePanel;
    private JTextArea messageArea;
    /**
     * Filled in by submitRequest only when the wizard was opened without an existing request.
     */
    protected FieldRequestBean newRequest;
    /**
     * Ids of the existing request's contacts, preselected in the contact chooser; stays null for a
     * new request.
     */
    private ArrayList<Integer> contactIds;
    private ArrayList<Integer> unusedIds;
    /**
     * True only when the given request has status 0. In that case the message card is prefilled
     * from the request's last comment, Finish is allowed from the first card, and saving rewrites
     * that comment instead of appending one.
     */
    private boolean editing;
    private FtNoteBean[] notes;
    private FtMarkupBean[] markups;
    private FilteringProjectComponentChooser notePanel;
    private FilteringProjectComponentChooser markupPanel;
    /**
     * The hub's selected counts; updateCounts rewrites them each time card 2 is shown.
     */
    private JLabel noteCountLabel;
    private JLabel snapshotCountLabel;
    private JLabel markupCountLabel;
    /**
     * File count and total both start at "0" and are refreshed in updateCounts, the total coming
     * from filePanel's item count rather than from an array length.
     */
    JLabel fileCountLabel;
    JLabel fileTotalLabel;
    /**
     * Besides being button text, these four labels are compared with the action command in
     * actionPerformed. A JButton with no action command set reports its text, so each label must
     * stay distinct.
     */
    private static final String CANCEL_LABEL = "Cancel";
    private static final String FINISH_LABEL = "Finish";
    private static final String NEXT_LABEL = "Next";
    private static final String BACK_LABEL = "Back";
    private static final String SPELL_CHECK_LABEL = "Spell Check";
    private static final String MESSAGE_LABEL = "Message";
    /**
     * The card titles also serve as the CardLayout keys in buildCardPanel.
     */
    private static final String CONTACTS_TITLE = "Choose your contacts";
    private static final String ATTACHMENTS_TITLE = "Choose your attachments";
    private static final String NOTES_TITLE = "Choose your notes";
    private static final String SNAPSHOTS_TITLE = "Choose your snapshots";
    private static final String MARKUPS_TITLE = "Choose your markups";
    private static final String IMAGES_TITLE = "Choose your images";

    /**
     * Creates the wizard for a new or an existing field request.
     *
     * @param requestType     1 for an FRFI, any other value for an SR.
     * @param request         If not <code>null</code>, the existing request to edit or reply to.
     */
    public FieldCommunicationWizard(int requestType,
                                    FieldRequestBean request,
                                    ProjectContactBean[] contacts,
                                    FtSnapshotBean [] ftSnapshots,
                                    FtNoteBean[] notes,
                                    FtMarkupBean[] markups) {
        this.requestType = requestType;
        initialType = requestType;
        requestLabel = requestType == FieldRequestManager.TYPE_FRFI ? "FRFI" : "SR";
        this.fieldRequest = request;
        cardTitles = new String[] {
            CONTACTS_TITLE,
            MESSAGE_LABEL,
            ATTACHMENTS_TITLE,
            NOTES_TITLE,
            SNAPSHOTS_TITLE,
            MARKUPS_TITLE,
            IMAGES_TITLE
        };
        ProjectFacade.getProjectId();
        this.contacts = contacts;
        this.snapshots = ftSnapshots;
        this.notes = notes;
        this.markups = markups;
        if (request != null) {
            // Going through a HashSet means a contact listed twice on the request yields one id,
            // while the list's capacity is still sized from the raw contact list.
            HashSet<ProjectContactBean> cs=ContactSetUtil.toSet(request.getContactList());
            contactIds = new ArrayList<Integer>(request.getContactList().size());
            for (ProjectContactBean pcb: cs) {
                contactIds.add(pcb.getId());
            }
            // submitRequest sets status 0 on every save, and a request still carrying that status
            // is edited in place rather than replied to.
            if (request.getStatus()==0) {
                editing=true;
            }
        }
        // buildMessagePanel and buildContactsPanel read editing and contactIds, so both are
        // settled before the layout is built.
        buildLayout();
        setTitle(requestLabel+" - "+cardTitles[0]);
        setOpaque(false);
        // finishButton is created disabled in buildButtonPanel; this line enables it from the
        // first card only when editing an existing request.
        finishButton.setEnabled(editing);
    }

    /**
     * Resets the wizard so it can be presented again.
     */
    public void reset() {
        // Drops the request so the rebuilt cards start empty. requestLabel, requestType and the
        // item arrays given to the constructor are kept.
        fieldRequest=null;
        editing=false;
        cardTitles = new String[] {
            CONTACTS_TITLE,
            MESSAGE_LABEL,
            ATTACHMENTS_TITLE,
            NOTES_TITLE,
            SNAPSHOTS_TITLE,
            MARKUPS_TITLE,
            IMAGES_TITLE
        };
        ProjectFacade.getProjectId();
        // Rebuilds every card and chooser, so selections made before the reset go away with the
        // old chooser objects.
        buildLayout();
        setTitle(requestLabel+" - "+cardTitles[0]);
        setOpaque(false);
        finishButton.setEnabled(editing);
    }

    /**
     * Adds another snapshot, selects it.
     *
     * @param ftSnapshotBean
     */
    public void addSnapshot(FtSnapshotBean ftSnapshotBean) {
        // Delegates to the chooser built in buildSnapshotsPanel, so the layout must exist before
        // this is called; addNote and addMarkup below work the same way with their own choosers.
        snapshotPanel.selectSnapshot(ftSnapshotBean);
    }

    /**
     * Adds another note, selects it.
     * @param ftNoteBean new note to include in panel
     */
    public void addNote(FtNoteBean ftNoteBean) {
        notePanel.selectNote(ftNoteBean);
    }

    /**
     * Adds another markup, selects it.
     *
     * @param ftMarkupBean new markup to include in panel
     */
    public void addMarkup(FtMarkupBean ftMarkupBean) {
        markupPanel.selectMarkup(ftMarkupBean);
    }

    @Override
    protected JPanel buildButtonPanel() {
        // Back starts disabled because the wizard opens on card 0; updateButtons takes over after
        // the first move.
        backButton=WidgetFactory.createButton(BACK_LABEL);
        backButton.addActionListener(this);
        backButton.setEnabled(false);
        nextButton = WidgetFactory.createButton(NEXT_LABEL);
        nextButton.addActionListener(this);
        nextButton.setEnabled(true);
        cancelButton = WidgetFactory.createButton(CANCEL_LABEL);
        cancelButton.addActionListener(this);
        cancelButton.setEnabled(true);
        finishButton = WidgetFactory.createButton(FINISH_LABEL);
        finishButton.addActionListener(this);
        finishButton.setEnabled(false);

        // The FILL columns at both ends take the spare width, centring the four buttons in columns
        // 1 to 4.
        double [] cols = { TableLayout.FILL, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.FILL };
        double [] rows = { TableLayout.PREFERRED };

        TableLayout layout=new TableLayout(cols, rows);
        layout.setVGap(10);
        layout.setHGap(10);
        TableLayoutConstraints constraints = new TableLayoutConstraints();
        constraints.col1=1;
        constraints.col2=1;
        constraints.row1=0;
        constraints.row2=0;
        constraints.hAlign=TableLayoutConstraints.LEFT;
        constraints.vAlign=TableLayoutConstraints.FULL;

        JXPanel buttonPanel=new JXPanel(layout);
        buttonPanel.setOpaque(false);

        // Only the column changes between these adds; the row and alignment stay as set above.
        constraints.col1=1;
        constraints.col2=1;
        buttonPanel.add(backButton, constraints);
        constraints.col1=2;
        constraints.col2=2;
        buttonPanel.add(nextButton, constraints);
        constraints.col1=3;
        constraints.col2=3;
        buttonPanel.add(cancelButton, constraints);
        constraints.col1=4;
        constraints.col2=4;
        buttonPanel.add(finishButton, constraints);
        buttonPanel.setBorder(new EmptyBorder(6, 5, 5, 5));
        buttonPanel.setOpaque(false);
        return buttonPanel;
    }

    /**
     * The card panel consists of one panel for each card of the wizard.
     *
     * @return the card panel
     */
    @Override
    protected JPanel buildCardPanel() {
        cardPanel = new JXPanel(new CardLayout());
        cardPanel.setOpaque(false);
        // Each card is found by its key, which must equal the cardTitles entry at the index that
        // advanceToPanel and updateButtons use for it (notes 3, snapshots 4, markups 5, images 6).
        cardPanel.add(CONTACTS_TITLE, buildContactsPanel());
        cardPanel.add(MESSAGE_LABEL, buildMessagePanel());
        cardPanel.add(ATTACHMENTS_TITLE, buildAttachmentsChooserPanel());
        cardPanel.add(NOTES_TITLE, buildNotesPanel());
        cardPanel.add(SNAPSHOTS_TITLE, buildSnapshotsPanel());
        cardPanel.add(MARKUPS_TITLE, buildMarkupsPanel());
        cardPanel.add(IMAGES_TITLE, buildFilesPanel());
        return cardPanel;
    }

	/**
	 * Builds the UI for attaching different types of attachments to an FRFI or
	 * SR.
	 * 
	 * @return The main panel for the attachments part of the field request.
	 */
	private Component buildAttachmentsChooserPanel() {
		if (logger.isInfoEnabled()) logger.info("FieldCommunicationWizard.buildAttachmentsMainPanel() - invoked.");
		
		// Create the buttons.
        JButton noteButton=WidgetFactory.createButton("NOTE", ImageManager.loadImageIcon("menu_bookmark_large.png"));
        // Each hub button skips actionPerformed and jumps straight to its detail card through
        // advanceToPanel, passing that card's index in cardTitles.
        noteButton.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				advanceToPanel(NOTES_TITLE, 3);
				
			}});
        JButton snapshotButton = WidgetFactory.createButton("SNAPSHOT", ImageManager.loadImageIcon("menu_snapshopt_large.png"));
        snapshotButton.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				advanceToPanel(SNAPSHOTS_TITLE, 4);
			}
        });
        JButton markupButton=WidgetFactory.createButton("MARKUP", ImageManager.loadImageIcon("menu_asbuilt_large.png"));
        markupButton.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				advanceToPanel(MARKUPS_TITLE, 5);
			}
        });
        JButton fileButton=WidgetFactory.createButton("OTHER FILE", ImageManager.loadImageIcon("menu_other.png"));
        fileButton.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				advanceToPanel(IMAGES_TITLE, 6);
			}
        });
        SpacerPanel notesSpacer = new SpacerPanel(5,true);
        notesSpacer.setOpaque(false);
        SpacerPanel snapshotsSpacer = new SpacerPanel(5,true);
        snapshotsSpacer.setOpaque(false);
        SpacerPanel markupsSpacer = new SpacerPanel(5,true);
        markupsSpacer.setOpaque(false);
        JLabel noteOfLabel = new JLabel("of");
        noteCountLabel = new JLabel();
        
        JLabel noteTotalLabel = new JLabel();
        JLabel snapshotOfLabel = new JLabel("of");
        snapshotCountLabel = new JLabel();
        JLabel snapshotTotalLabel = new JLabel();
        JLabel markupOfLabel = new JLabel("of");
        markupCountLabel = new JLabel();
        JLabel markupTotalLabel = new JLabel();
        noteOfLabel.setFont(labelFont);
        noteCountLabel.setFont(labelFont);
        noteTotalLabel.setFont(labelFont);
        snapshotOfLabel.setFont(labelFont);
        snapshotCountLabel.setFont(labelFont);
        snapshotTotalLabel.setFont(labelFont);
        markupOfLabel.setFont(labelFont);
        markupCountLabel.setFont(labelFont);
        markupTotalLabel.setFont(labelFont);
        // These totals are the sizes of the arrays given to the constructor and stay fixed after
        // the build; only the selected counts change later.
        noteTotalLabel.setText(String.valueOf(notes.length));
        snapshotTotalLabel.setText(String.valueOf(snapshots.length));
        markupTotalLabel.setText(String.valueOf(markups.length));

        JLabel fileOfLabel = new JLabel("of");
        // The file total has no array behind it, so it starts at "0" and is set from filePanel in
        // updateCounts.
        fileCountLabel = new JLabel("0");
        fileTotalLabel = new JLabel("0");
        snapshotCountLabel.setText("0");
        noteCountLabel.setText("0");
        markupCountLabel.setText("0");
        fileCountLabel.setFont(labelFont);
        fileTotalLabel.setFont(labelFont);
        fileOfLabel.setFont(labelFont);

        // Add components to the main panel.
        double[] cols = { 0.15, TableLayout.FILL, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.FILL, 0.15 };
        double[] rows = {
        	TableLayout.FILL,		// 0
        	TableLayout.PREFERRED,	// 1
        	TableLayout.PREFERRED,	// 2
        	TableLayout.PREFERRED,	// 3
        	TableLayout.PREFERRED,	// 4
        	TableLayout.PREFERRED,	// 5
        	TableLayout.PREFERRED,	// 6
        	TableLayout.PREFERRED,	// 7
        	TableLayout.PREFERRED,	// 8
        	TableLayout.PREFERRED,	// 9
        	TableLayout.PREFERRED,	// 10
        	TableLayout.PREFERRED,	// 11
        	TableLayout.FILL,		// 12
        };

        TableLayout layout = new TableLayout(cols, rows);
        layout.setVGap(10);
        layout.setHGap(10);
        JXPanel attachmentsChooserPanel=new JXPanel(layout);
        attachmentsChooserPanel.setOpaque(false);
        
        TableLayoutConstraints constraints = new TableLayoutConstraints();
        
        // The notes button and info...
        constraints.col1 = 1;
        // Each group takes three rows: the button spanning columns 1 to 5, then the count, "of"
        // and total in columns 2, 3 and 4, then a spacer row. The file group ends without a
        // spacer.
        constraints.col2 = 5;
        constraints.row1 = 1;
        constraints.row2 = 1;
        constraints.hAlign = TableLayoutConstraints.CENTER;
        constraints.vAlign = TableLayoutConstraints.FULL;
        attachmentsChooserPanel.add(noteButton, constraints);
        
        constraints.col1 = 2;
        constraints.col2 = 2;
        constraints.row1 = 2;
        constraints.row2 = 2;
        attachmentsChooserPanel.add(noteCountLabel, constraints);
        
        constraints.col1 = 3;
        constraints.col2 = 3;
        attachmentsChooserPanel.add(noteOfLabel, constraints);
        
        constraints.col1 = 4;
        constraints.col2 = 4;
        attachmentsChooserPanel.add(noteTotalLabel, constraints);
        constraints.col1 = 1;
        constraints.col2 = 5;
        constraints.row1 = 3;
        constraints.row2 = 3;
        // Spacers stretch across the full cell, unlike the centred buttons.
        constraints.hAlign=TableLayoutConstraints.FULL;
        constraints.vAlign=TableLayoutConstraints.FULL;
        attachmentsChooserPanel.add(notesSpacer, constraints);
        
        // The snapshot button and info...
        constraints.col1 = 1;
        constraints.col2 = 5;
        constraints.row1 = 4;
        constraints.row2 = 4;
        constraints.hAlign = TableLayoutConstraints.CENTER;
        constraints.vAlign = TableLayoutConstraints.FULL;
        attachmentsChooserPanel.add(snapshotButton, constraints);
        
        constraints.col1 = 2;
        constraints.col2 = 2;
        constraints.row1 = 5;
        constraints.row2 = 5;
        attachmentsChooserPanel.add(snapshotCountLabel, constraints);
        
        constraints.col1 = 3;
        constraints.col2 = 3;
        attachmentsChooserPanel.add(snapshotOfLabel, constraints);
        
        constraints.col1 = 4;
        constraints.col2 = 4;
        attachmentsChooserPanel.add(snapshotTotalLabel, constraints);
        
        constraints.col1 = 1;
        constraints.col2 = 5;
        constraints.row1 = 6;
        constraints.row2 = 6;
        constraints.hAlign=TableLayoutConstraints.FULL;
        constraints.vAlign=TableLayoutConstraints.FULL;
        attachmentsChooserPanel.add(snapshotsSpacer, constraints);
        
        // The markups button and info...
        constraints.col1 = 1;
        constraints.col2 = 5;
        constraints.row1 = 7;
        constraints.row2 = 7;
        constraints.hAlign=TableLayoutConstraints.CENTER;
        constraints.vAlign=TableLayoutConstraints.FULL;
        attachmentsChooserPanel.add(markupButton, constraints);
        
        constraints.col1 = 2;
        constraints.col2 = 2;
        constraints.row1 = 8;
        constraints.row2 = 8;
        attachmentsChooserPanel.add(markupCountLabel, constraints);
        
        constraints.col1 = 3;
        constraints.col2 = 3;
        attachmentsChooserPanel.add(markupOfLabel, constraints);
        
        constraints.col1 = 4;
        constraints.col2 = 4;
        attachmentsChooserPanel.add(markupTotalLabel, constraints);
        
        constraints.col1 = 1;
        constraints.col2 = 5;
        constraints.row1 = 9;
        constraints.row2 = 9;
        constraints.hAlign=TableLayoutConstraints.FULL;
        constraints.vAlign=TableLayoutConstraints.FULL;
        attachmentsChooserPanel.add(markupsSpacer, constraints);
        
        // The file button and info...
        constraints.col1 = 1;
        constraints.col2 = 5;
        constraints.row1 = 10;
        constraints.row2 = 10;
        constraints.hAlign=TableLayoutConstraints.CENTER;
        constraints.vAlign=TableLayoutConstraints.FULL;
        attachmentsChooserPanel.add(fileButton, constraints);
        
        constraints.col1 = 2;
        constraints.col2 = 2;
        constraints.row1 = 11;
        constraints.row2 = 11;
        attachmentsChooserPanel.add(fileCountLabel, constraints);
        
        constraints.col1 = 3;
        constraints.col2 = 3;
        attachmentsChooserPanel.add(fileOfLabel, constraints);
        constraints.col1 = 4;
        constraints.col2 = 4;
        attachmentsChooserPanel.add(fileTotalLabel, constraints);
        
        return attachmentsChooserPanel;
    }
    /**
     * Called whenever card 2 becomes visible, so the hub reflects choices made on the detail
     * cards; e.g. three of five snapshots ticked shows "3 of 5".
     */
    private void updateCounts() {
    	snapshotCountLabel.setText(String.valueOf(snapshotPanel.countSelected()));
    	noteCountLabel.setText(String.valueOf(notePanel.countSelected()));
    	markupCountLabel.setText(String.valueOf(markupPanel.countSelected()));
    	
    	// The file total is re-read as well because, unlike the other totals, it comes from the
    	// chooser rather than a fixed array.
    	fileCountLabel.setText(String.valueOf(filePanel.countSelected()));
    	fileTotalLabel.setText(String.valueOf(filePanel.getItemCount()));
	}
	private Component buildNotesPanel() {
        if (logger.isInfoEnabled()) logger.info("FieldCommunicationWizard.buildAttachmentsMainPanel() - invoked.");
        // Stays null for a new request, so the chooser starts with nothing preselected.
        ArrayList<AttachmentBean> checked=null;
        if (fieldRequest != null) {
        	ArrayList<AttachmentBean> temp=new ArrayList<AttachmentBean>();
        	// Every comment's attachments are pooled, then only those whose origin type is
        	// ORIGIN_NOTE are preselected in the chooser.
        	for (FieldRequestCommentBean fieldRequestCommentBean : fieldRequest.getCommentList()) {
        		for (AttachmentBean attachmentBean : fieldRequestCommentBean.getSnapshotList()) {
        			temp.add(attachmentBean);
        		}
        	}
        	checked=filterByOriginType(temp, AttachmentFactory.ORIGIN_NOTE);
        }
        notePanel = new FilteringProjectComponentChooser(notes, checked, false, null);
        notePanel.setOpaque(false);
        return notePanel;
    }
    
    /**
     * Returns a new list of the entries whose origin type equals originType, keeping their order.
     * The input list is not changed, and an empty input gives an empty list.
     */
    private ArrayList<AttachmentBean> filterByOriginType(ArrayList<AttachmentBean> temp, int originType) {
    	ArrayList<AttachmentBean> filtered=new ArrayList<AttachmentBean>();
    	for (AttachmentBean attachmentBean : temp) {
			if(attachmentBean.getOriginType()==originType) {
				filtered.add(attachmentBean);
			}
		}
    	return filtered;
	}
	/**
     * Builds the chooser panel for the snapshots.
     *
     * @return the snapshot chooser panel
     */
    private Component buildSnapshotsPanel() {
    	if (logger.isInfoEnabled()) logger.info("FieldCommunicationWizard.buildAttachmentsMainPanel() - invoked.");
        ArrayList<AttachmentBean> checked=null;
        if (fieldRequest != null) {
        	ArrayList<AttachmentBean> temp=new ArrayList<AttachmentBean>();
        	// Same pooling as for notes, kept to ORIGIN_SNAPSHOT; each pooled bean's origin type
        	// is logged as it is added.
        	for (FieldRequestCommentBean fieldRequestCommentBean : fieldRequest.getCommentList()) {
        		for (AttachmentBean bean : fieldRequestCommentBean.getSnapshotList()) {
        			if (logger.isInfoEnabled()) logger.info("FieldCommunicationWizard.buildAttachmentsSnapshotPanel() bean:"+bean.getOriginType());
        			temp.add(bean);
        		}
        	}
        	checked=filterByOriginType(temp, AttachmentFactory.ORIGIN_SNAPSHOT);
        }
        snapshotPanel = new FilteringProjectComponentChooser(snapshots, checked, false, defaultSnapshot);
        snapshotPanel.setOpaque(false);
        return snapshotPanel;
	}

	/**
     * Builds the markups panel for the wizard.
     *
	 * @return the markup chooser panel
     */
    private Component buildMarkupsPanel() {
        if (logger.isInfoEnabled()) logger.info("buildAttachmentsMarkupsPanel() - invoked.");
        ArrayList<AttachmentBean> checked=null;
        if (fieldRequest != null) {
        	ArrayList<AttachmentBean> temp=new ArrayList<AttachmentBean>();
        	for (FieldRequestCommentBean fieldRequestCommentBean : fieldRequest.getCommentList()) {
        		for (AttachmentBean attachmentBean : fieldRequestCommentBean.getSnapshotList()) {
        			temp.add(attachmentBean);
        		}
        	}
        	// Preselects the pooled attachments whose origin type is ORIGIN_MARKUP.
        	checked=filterByOriginType(temp, AttachmentFactory.ORIGIN_MARKUP);
        }
        markupPanel = new FilteringProjectComponentChooser(markups, checked, false, null);
        markupPanel.setOpaque(false);
        return markupPanel;
    }
    private Component buildFilesPanel() {
        if (logger.isInfoEnabled()) logger.info("FieldCommunicationWizard.buildAttachmentsFilesMainPanel() - invoked.");
        // Unlike the other choosers, the checked list here is never null: a new request passes an
        // empty list.
        ArrayList<AttachmentBean> temp=new ArrayList<AttachmentBean>();
        if (fieldRequest != null) {
        	for (FieldRequestCommentBean fieldRequestCommentBean : fieldRequest.getCommentList()) {
        		for (AttachmentBean attachmentBean : fieldRequestCommentBean.getSnapshotList()) {
            		temp.add(attachmentBean);
    			}
        	}
        	// Keeps only attachments whose origin type is 3.
        	temp=filterByOriginType(temp, 3);
        }
        filePanel = new FilteringProjectComponentChooser(snapshotList, temp, false);
        filePanel.setOpaque(false);
        return filePanel;
	}

    /**
     * The message panel for the wizard.
     *
     * @return the main panel.
     */
    private Component buildMessagePanel() {
        JLabel messageLabel = new JLabel(MESSAGE_LABEL);
        messageLabel.setFont(new Font("Arial", Font.BOLD, 16));
        JLabel optionalLabel = new JLabel("(optional)");
        JButton spellCheckButton=WidgetFactory.createButton(SPELL_CHECK_LABEL);
        // Runs the spell check on the current message text when pressed.
        spellCheckButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
              TextAreaUtil.spellCheck(messageArea, null, true);
            }});

        messageArea=WidgetFactory.createTextArea();
        messageArea.setLineWrap(true);
        messageArea.setWrapStyleWord(true);
        TextAreaUtil.setup(messageArea, false, true, true);
        // Prefills the text with the last comment of the request being edited, turning the stored
        // escaped form back into typed text. An empty comment list would make the index -1 and
        // throw.
        if (editing) {
        	logger.info("FieldCommunicationWizard.buildMessageMainPanel() - commentLIst null? = ["+fieldRequest.getCommentList()+"]");
        	logger.info("FieldCommunicationWizard.buildMessageMainPanel() - commentLIst size? = ["+fieldRequest.getCommentList().size()+"]");
        	FieldRequestCommentBean frcb=fieldRequest.getCommentList().get(fieldRequest.getCommentList().size()-1);
        	messageArea.setText(unescapeHtml(frcb.getComment()));
        }

        // Always showing the vertical bar and never a horizontal one suits the line-wrapping text
        // area.
        JScrollPane messageScroll=new JScrollPane(messageArea, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        // Fixed 10-pixel outer columns. The label sits in column 1 and "(optional)" in column 2,
        // while the text and the button span both.
        double [] cols = { 10, TableLayout.PREFERRED, TableLayout.FILL, 10 };
        double [] rows = { TableLayout.PREFERRED, TableLayout.FILL, TableLayout.PREFERRED };

        TableLayout layout=new TableLayout(cols, rows);
        layout.setVGap(10);
        layout.setHGap(10);

        JXPanel messagePanel=new JXPanel(layout);
        TableLayoutConstraints constraints = new TableLayoutConstraints();
        constraints.col1=1;
        constraints.col2=1;
        constraints.row1=0;
        constraints.row2=0;
        constraints.hAlign=TableLayoutConstraints.LEFT;
        constraints.vAlign=TableLayoutConstraints.FULL;
        messagePanel.add(messageLabel, constraints);

        constraints.col1=2;
        constraints.col2=2;
        messagePanel.add(optionalLabel, constraints);

        constraints.col1=1;
        constraints.col2=2;
        constraints.row1=1;
        constraints.row2=1;
        constraints.hAlign=TableLayoutConstraints.FULL;
        constraints.vAlign=TableLayoutConstraints.FULL;
        messagePanel.add(messageScroll, constraints);

        constraints.col1=1;
        constraints.col2=2;
        constraints.row1=2;
        constraints.row2=2;
        constraints.hAlign=TableLayoutConstraints.CENTER;
        constraints.vAlign=TableLayoutConstraints.FULL;
        messagePanel.add(spellCheckButton, constraints);

        messagePanel.setOpaque(false);
        return messagePanel;
    }

    /**
     * Builds the main contacts panel for the field communication wizard.
     *
     * @return The main contacts panel for the wizard.
     */
    private JPanel buildContactsPanel() {
        if (logger.isInfoEnabled()) logger.info("FieldCommunicationWizard.buildContactsMainPanel() - invoked.");
        // contactIds is null for a new request; otherwise it holds the request's contact ids to
        // preselect.
        contactPanel = new FilteringProjectComponentChooser(contacts, contactIds, false);
        contactPanel.setOpaque(false);
        return contactPanel;
    }

    protected void scrollPage(boolean up) {
        JScrollBar vsb=scrollPane.getVerticalScrollBar();
        // Moves two block increments per call, negative when going up; e.g. at value 300 with a
        // block increment of 50, up goes to 200 and down to 400.
        vsb.setValue(vsb.getValue()+(up?-2*vsb.getBlockIncrement():2*vsb.getBlockIncrement()));
        scrollPane.revalidate();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        String command=e.getActionCommand();
        // Next checks only the step being left: contacts on card 0, the message on card 1. Next is
        // disabled on later cards, so checked would stay false there.
        if (command.equals(NEXT_LABEL)) {
            boolean checked=false;
            if (currentCard==0) {
                checked=validateContacts();
            } else if (currentCard==1) {
                checked=validateMessageStep();
            }
            if (checked)
                goNext();
            // after message panel is checked, we can again always finish
            if (checked && currentCard > 1) {
                // Once Next has passed the message card, currentCard is 2, so Finish becomes
                // available.
                finishButton.setEnabled(true);
            }
        } else if (command.equals(BACK_LABEL)) {
            goBack();
        } else if (command.equals(CANCEL_LABEL)) {
            cancelWizard(false);
        } else if (command.equals(FINISH_LABEL) && validateFinish()) {
            FastCatController.getMainFrame().refresh();
            submitRequest();
        }
        // Runs after every command, so the title follows currentCard. The hub buttons set the
        // title themselves because their listeners don't come through here.
        setTitle(requestLabel+" - "+cardTitles[currentCard]);
    }

    private void submitRequest() {
        if (logger.isInfoEnabled()) logger.warn("FieldCommunicationWizard.buildCompledFieldRequest() - invoked.");
        // Passing true closes the overlay straight away, without a confirm dialog, before the save
        // begins.
        cancelWizard(true);
        // Cleared so a failure from an earlier submit can't be mistaken for one from this run.
        errorMessage=null;
        new BackgroundTask() {
          @Override
          protected void runInBackground() throws RuntimeException {
              HashSet<ProjectContactBean> selectedContacts=contactPanel.getSelectedContacts();
              // A HashSet, so an attachment returned by more than one chooser is sent once.
              HashSet<AttachmentBean> snaps=new HashSet<AttachmentBean>();
              try {
                  Collection<AttachmentBean> selectedSnapshots=snapshotPanel.getSelectedSnapshotAttachments();
                  snaps.addAll(selectedSnapshots);
                  Collection<AttachmentBean> selectedNotes=notePanel.getSelectedBookmarkAttachments();
                  snaps.addAll(selectedNotes);
                  Collection<AttachmentBean> selectedMarkupss=markupPanel.getSelectedAsbuiltAttachments();
                  snaps.addAll(selectedMarkupss);
                  Collection<AttachmentBean> selectedFiles=filePanel.getSelectedFileAttachments();
                  snaps.addAll(selectedFiles);
              } catch (SessionManager sme) {
                  errorMessage=sme.getMessage();
              }
              if (errorMessage == null) {
                  FieldRequestCommentBean frcb=null;
                  // When editing, the request's last comment is overwritten in place: its text,
                  // date, author and attachments are all replaced.
                  if (editing) {
                      // do not add new comment
                      frcb=fieldRequest.getCommentList().get(fieldRequest.getCommentList().size()-1);
                  } else {
                      frcb=new FieldRequestCommentBean();
                  }
                  // Stored escaped; buildMessagePanel unescapes it when the request is edited
                  // again.
                  frcb.setComment(escapeHtml(messageArea.getText()));
                  frcb.setDate_created(new Date(System.currentTimeMillis()));
                  // A reply's order is the list size before it is appended, i.e. its index: with
                  // three comments it gets order 3 and becomes the fourth. An edited comment keeps
                  // its order, and a new request's only comment gets 0.
                  if (fieldRequest != null) {
                      // an edited request keeps the order of its last comment
                      if (!editing) {
                          frcb.setCommentOrder(fieldRequest.getCommentList().size());
                      }
                  } else {
                      frcb.setCommentOrder(0);
                  }
                  int currentUser= UserSession.getUserId();
                  if (logger.isInfoEnabled()) logger.info("FieldCommunicationWizard.buildCompledFieldRequest() - currentUser ["+currentUser+"]");
                  frcb.setUserID(currentUser);
                  frcb.setSnapshotList(snaps);
                  // A new request starts with an empty subject, priority 0, the current project
                  // and the single comment built above.
                  if (fieldRequest == null) {
                      ArrayList<FieldRequestCommentBean> comments=new ArrayList<FieldRequestCommentBean>();
                      comments.add(frcb);
                      newRequest=new FieldRequestBean();
                      newRequest.setSubject("");
                      newRequest.setType(requestType);
                      newRequest.setPriority(0);
                      newRequest.setProj_id(ProjectFacade.getProjectId());
                      newRequest.setCommentList(comments);
                      newRequest.setStatus(0);
                  } else {
                      if (!editing) {
                          fieldRequest.getCommentList().add(frcb);
                      }
                    // Every save leaves the request at status 0, the value that makes the
                    // constructor open it for editing.
                    fieldRequest.setStatus(0);
                  }
                  // Saves whichever request was built or updated, together with the chosen
                  // contacts, and passes editing along.
                  ContactSetUtil.saveRequest(fieldRequest!=null?fieldRequest:newRequest, selectedContacts, editing);
                  FieldRequestManager.getInstance().refreshInboxes();
              }
          }
          @Override
          protected void runInAwt() throws RuntimeException {
              // Runs on the AWT thread after the background half. On success the request lists are
              // reloaded, the previous row selection is restored and the preview opens for the
              // type the wizard started with.
              if (errorMessage == null) {
                  FieldRequestManager.getInstance().setModels();
                  FieldRequestManager.getInstance().restoreSelectedRows();
                  FieldRequestManager.getInstance().showPreview(initialType);
              } else {
                  StringBuilder sb=new StringBuilder();
                  sb.append("The following item could not be found on your machine:\n\n");
                  sb.append(errorMessage);
                  sb.append("\n\nPlease go to the Home screen and click the Synchronize button to synchronize your project's data.");
                  // Choosing the go-home option switches to the project navigation.
                  if (WidgetFactory.showMessage(sb.toString(), "Selected item not found", MessageDialogs.GO_HOME_OPTION)==MessageDialogs.GO_HOME) {
                        // show project navigation so the user can synchronize
                        FastCatController.showProjects();
                  }
              }
          }
        }.execute();
    }

    /**
     * Records whether the wizard is being closed; when it is not, asks the user to confirm the cancel.
     * @param userCancel
     */
    private void cancelWizard(boolean userCancel) {
        // true closes the overlay without asking. false asks first and leaves the wizard open
        // unless the answer is 0, the YES of a YES_NO dialog.
        cancelled=userCancel;
        // The glass pane is captured before the dialog so it can be put back and shown again if
        // the user keeps the wizard open.
        Component glassPane=FastCatController.getMainFrame().getGlassPane();
        if (!cancelled && WidgetFactory.showConfirm(MessageFormat.format("Do you really want to cancel?\n" +
                "\n" +
                "Your work on this {0} will be lost.\n" +
                "\n", requestLabel), "Please confirm Cancel", JOptionPane.YES_NO_OPTION, FastCatController.getMainFrame().getGlassPane())!=0) {
            FastCatController.getMainFrame().setGlassPane(glassPane);
            revalidate();
            FastCatController.getMainFrame().getGlassPane().setVisible(true);
            return;
        }
        FastCatController.getMainFrame().closeOverlay(this);
    }

    private void goBack() {
      // Any detail card (3 to 6) returns to the hub at 2; otherwise Back steps one card back, e.g.
      // 5 goes to 2, 2 to 1 and 1 to 0. Back is disabled on card 0, so the index never reaches -1.
      if (currentCard>2) {
          currentCard=2;
      } else {
          currentCard--;
      }
      // Refreshing on arrival at the hub picks up choices made on the detail card just left.
      if (currentCard==2) {
    	  updateCounts();
      }
      String cardKey=cardTitles[ currentCard ];
      ((CardLayout)cardPanel.getLayout()).show(cardPanel, cardKey);
      updateButtons();
    }

    private void goNext() {
      // Only reached from Next, which is enabled on cards 0 and 1 alone, so the index goes no
      // higher than 2.
      currentCard++;
      if (currentCard==2) {
    	  updateCounts();
      }
      String cardKey=cardTitles[ currentCard ];
      ((CardLayout)cardPanel.getLayout()).show(cardPanel, cardKey);
      updateButtons();
    }

    private void advanceToPanel(String cardKey, int cardNum) {
        if (logger.isInfoEnabled()) logger.info("FieldCommunicationWizard.advanceToNamedPanel() -\n\n cardKey = ["+cardKey+"]\n\n");
        // cardNum must be the index of cardKey in cardTitles; otherwise Back, the button states
        // and later titles would follow the wrong card.
        currentCard=cardNum;
        if (currentCard==2) {
        	updateCounts();
        }
        ((CardLayout)cardPanel.getLayout()).show(cardPanel, cardKey);
        // The title is set here directly because the hub buttons' listeners don't pass through
        // actionPerformed.
        setTitle(requestLabel+" - "+cardKey);
        updateButtons();
    }

    private void updateButtons() {
        if (logger.isInfoEnabled()) logger.info("FieldCommunicationWizard.checkButtons() - currentCard = ["+currentCard+"]");
        // On the contacts card Finish follows editing. From card 1 onward Finish is always
        // enabled, and Next is off from the hub onward.
        switch (currentCard) {
            case 0:
                // checking contacts
                backButton.setEnabled(false);
                nextButton.setEnabled(true);
                finishButton.setEnabled(editing);
                break;
            case 1:
                // checking message panel
                backButton.setEnabled(true);
                nextButton.setEnabled(true);
                finishButton.setEnabled(true);
                break;
            case 2: 
            case 3:
            case 4:
            case 5:
            case 6:
                // for any of the all attachment panels, we can always go back and finish
                backButton.setEnabled(true);
                nextButton.setEnabled(false);
                finishButton.setEnabled(true);
        }
    }

    /**
     * Performs any verification that the message is ok. Currently there are no verification errors, so always returns
     * <code>true</code>.
     *
     * @return <code>true</code> when message is ok.
     */
    private boolean validateMessageStep() {
        return true;
    }

    /**
     * Validates that at least one contact is selected.
     *
     * @return <code>true</code> if at least one contact entry is picked.
     */
    private boolean validateContacts() {
        // On zero it shows the message and restores the glass pane the same way cancelWizard does;
        // returning false keeps the caller on the current card.
        int count=contactPanel.countSelected();
        Component glassPane=FastCatController.getMainFrame().getGlassPane();
        if (count==0) {
            WidgetFactory.showMessage(MessageFormat.format("Please specify at least one contact for this {0}.", requestLabel),
              "Missing Information",
              JOptionPane.DEFAULT_OPTION,
              FastCatController.getMainFrame().getGlassPane()
            );
            FastCatController.getMainFrame().setGlassPane(glassPane);
            revalidate();
            FastCatController.getMainFrame().getGlassPane().setVisible(true);
            return false;
        }
        return true;
    }
    /**
     * Validates the input of the wizard before finishing.
     *
     * @return <code>true</code> if the request can be sent.
     */
    private boolean validateFinish() {
        // Contacts are checked first, and that check shows its own message, so at most one dialog
        // appears per Finish.
        if (!validateContacts())
            return false;
        // user is allowed to leave the attachment or message panel empty, but:
        // 1. at least one contact must be chosen
        // 2. either at least one attachment or message content must be provided
        int snaps=snapshotPanel.countSelected();
        int marks=markupPanel.countSelected();
        int notes=notePanel.countSelected();
        int imgs=filePanel.countSelected();
        boolean emptyMsgBody=false;
        // A message of only whitespace counts as empty; e.g. "   " trims to length 0.
        if (messageArea.getText()==null || messageArea.getText().trim().length()==0) {
            emptyMsgBody=true;
        }
        Component glassPane=FastCatController.getMainFrame().getGlassPane();
        // Rejected only when all four choosers have nothing selected and the message is empty. One
        // note with no text passes, and so does text with no attachments.
        if (imgs==0 && snaps==0 && marks==0 && notes==0 && emptyMsgBody) {
            WidgetFactory.showMessage(MessageFormat.format("You must either choose at least one attachment, or provide a message for this {0}.",
              requestLabel),
              "Missing Information",
              JOptionPane.DEFAULT_OPTION,
            FastCatController.getMainFrame().getGlassPane()
            );
            FastCatController.getMainFrame().setGlassPane(glassPane);
            revalidate();
            FastCatController.getMainFrame().getGlassPane().setVisible(true);
            return false;
        }
        return true;
    }

    @Override
    protected String getTitle() {
        // The bare label, e.g. "SR", without the card title that setTitle adds.
        return requestLabel;
    }
    /** The text a user typed, from the stored comment that {@link #escapeHtml(String)} wrote. */
    static String unescapeHtml(String html) {
        // Makes one regex pass over the text, and matched text is not rescanned, so "&amp;lt;"
        // yields "&lt;". The line-break token comes first in the alternation, so where it matches
        // it wins over the shorter "&lt;". Decimal entities become the char with that code, e.g.
        // "&#160;" gives char 160, and codes above the char range wrap through the cast.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("&lt;br/&gt;|&nbsp;|&quot;|&lt;|&gt;|&amp;|&#(\\d+);").matcher(html);
        StringBuffer text = new StringBuffer();
        while (m.find()) {
            String e = m.group();
            String c = e.equals("&lt;br/&gt;") ? "\n" : e.equals("&nbsp;") ? " " : e.equals("&quot;") ? "\""
                    : e.equals("&lt;") ? "<" : e.equals("&gt;") ? ">" : e.equals("&amp;") ? "&"
                    : String.valueOf((char) Integer.parseInt(m.group(1)));
            // quoteReplacement keeps a decoded '$' or '\' from being read by appendReplacement as
            // a group reference or escape.
            m.appendReplacement(text, java.util.regex.Matcher.quoteReplacement(c));
        }
        // Copies the text after the last entity; input without entities comes back unchanged.
        m.appendTail(text);
        return text.toString();
    }

    public static String escapeHtml(String original) {
        // The capacity is only a starting size, and the buffer grows as entities are appended. A
        // null input throws at length().
        StringBuffer html = new StringBuffer(original.length());
        char thisChar;
        boolean wasSpace = false;

        for (int i = 0, length = original.length(); i < length; i++) {
            thisChar = original.charAt(i);

            // e.g. "a   b" with three spaces becomes "a &nbsp; b", and "a  b" with two becomes "a
            // &nbsp;b".
            if (thisChar == ' ') {
                // Need to prevent spaces from being mashed
                // together. This keeps it from happening.

                if (wasSpace) {
                    wasSpace = false;
                    html.append("&nbsp;");

                } else {
                    wasSpace = true;
                    html.append(' ');
                }

                continue;

            } else {
                // Any other character ends the run, so the next space is literal again.
                wasSpace = false;
            }

            // The markup characters and newline become entities. A newline is written as the
            // escaped text of a <br/> tag, which unescapeHtml turns back into a newline.
            if (thisChar == '"') {
                html.append("&quot;");

            } else if (thisChar == '&') {
                html.append("&amp;");

            } else if (thisChar == '<') {
                html.append("&lt;");

            } else if (thisChar == '>') {
                html.append("&gt;");
                
            }  else if (thisChar == '\n') {
                // Handle Newline
                html.append("&lt;br/&gt;");                
            } else {
                int ii = (int) thisChar;

                // Characters below 0xA0, including tabs and carriage returns, pass through as they
                // are. From 0xA0 up each char is written as a decimal entity, e.g. 0xE9 as
                // "&#233;", and each half of a surrogate pair is written separately.
                if (ii < 0xA0) {
                    html.append(thisChar);

                } else {
                    html.append("&#");
                    html.append((new Integer(ii)).toString());
                    html.append(';');
                }
            }
        }

        return (html.toString());
    }
}
