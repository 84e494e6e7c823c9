/*
 * Shows a scrollable, filterable list of selectable ChooserItem rows, built from project contacts,
 * snapshots, notes, markups, earlier external-image attachments or project transfers, with one
 * constructor per source. Each constructor wraps the beans in items, listens to their "selected"
 * changes, preselects matches and builds group headers: trades for contacts, drawing numbers for
 * sheet-based beans. It then lays out the list beside repeat-while-pressed scroll buttons. The
 * filter buttons and group headers rebuild the same itemsPanel in place, and the byTrade flag set
 * during construction chooses the labels, the grouping and which selection getter returns results.
 * The attachment constructor instead offers an "Add new" button that imports a file and appends it
 * through addSnapshot.
 */
package com.seldazo.chooser;

import com.seldazo.app.attachments.AttachmentFactory;
import com.seldazo.client.controller.FastCatController;
import com.seldazo.client.session.UserSession;
import com.seldazo.client.core.worker.BackgroundTask;
import com.seldazo.client.ui.widgets.InputDialog;
import com.seldazo.client.ui.widgets.FilePreviewAccessory;
import com.seldazo.client.ui.widgets.WidgetFactory;
import com.seldazo.client.ui.widgets.panels.SnapshotEditDialog;
import com.seldazo.common.util.FileStore;
import com.seldazo.common.SessionManager;
import com.seldazo.common.drawing.DrawingDAO;
import com.seldazo.common.beans.persist.AttachmentBean;
import com.seldazo.common.beans.persist.FtMarkupBean;
import com.seldazo.common.beans.persist.FtNoteBean;
import com.seldazo.common.beans.persist.FtSnapshotBean;
import com.seldazo.common.beans.persist.FtSnapshotRevBean;
import com.seldazo.common.beans.persist.FtTextBean;
import com.seldazo.common.beans.persist.FtVectorsBean;
import com.seldazo.common.beans.persist.ProjectContactBean;
import com.seldazo.common.beans.wrappers.ProjectTransferBean;
import com.seldazo.common.ui.util.ScreenUtils;
import com.seldazo.common.ui.widgets.GlassPanel;
import com.seldazo.resources.images.ImageManager;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

import org.apache.log4j.Logger;

/**
 * Acts as the property-change listener of every ChooserItem it creates, so the selection
 * bookkeeping in propertyChange sees each item's "selected" changes. Most state is filled in by
 * whichever constructor ran, so many methods only work for the matching source type.
 */
public class FilteringProjectComponentChooser extends JPanel implements PropertyChangeListener {
	private static Logger logger = Logger.getLogger(FilteringProjectComponentChooser.class);
	private EventListenerList listenerList = new EventListenerList();
	/**
	 * Shared by all scroll buttons so their icons sit with a one-pixel margin.
	 */
	private static final Insets buttonMargin = new Insets(1,1,1,1);
	private Font boldFont = new Font("Arial",Font.BOLD,16);
	private Font plainFont = new Font("Arial",Font.PLAIN,16);
	/**
	 * Loaded once per class and shared by every instance's scroll buttons.
	 */
	private static final ImageIcon upIcon = ImageManager.loadImageIcon("nav_up.png");
	private static final ImageIcon downIcon = ImageManager.loadImageIcon("nav_down.png");
	
	/**
	 * Modes passed to filterList. VIEW_BY_TRADE also serves sheet grouping, and the text shown for
	 * it depends on byTrade.
	 */
	protected static final int VIEW_ALL = 1;
	protected static final int VIEW_BY_TRADE = 2;
	protected static final int VIEW_SELECTED = 3;
	
	private ProjectContactBean[] contacts;
	/**
	 * Holds the id list given to the contact constructor; preselection there reads the parameter
	 * directly.
	 */
	private ArrayList<Integer> selectedIds;
	/**
	 * Rows backing the chooser. Their array order is the display order for View All and is the
	 * order the attachment getters number selections in.
	 */
	private ChooserItem[] items;
	/**
	 * Created only by the attachment constructor, so addSnapshot and getItemCount depend on that
	 * constructor having run.
	 */
	private ArrayList<ChooserItem> itemList;
	private JButton extraButton; // FIXME - i don't think this is being used
	private JScrollPane scrollPane;
	private ArrayList<String> trades;
	private JButton viewAllButton;
	private JButton viewByButton;
	private JButton viewSelectedButton;
	private JPanel itemsPanel;
	private JLabel viewingLabel;
	/**
	 * One header per trade or per drawing number; stays null in transfer mode, where the buttons
	 * that would show these headers are never added.
	 */
	private SelectablePanel[] groupPanels;
	private FtSnapshotBean[] snapshots;
	private Integer[] sheetIds; // FIXME - i don't think this is being used
	/**
	 * True only after the contact constructor, which sets it before buildLayout reads it for the
	 * group button text. The other constructors leave it false.
	 */
	private boolean byTrade;
	/**
	 * Maps a sheet id to its drawing number, so DrawingDAO is queried once per distinct sheet no
	 * matter how many beans share it.
	 */
	private HashMap<Integer, String> sheetNumbers;
	/**
	 * Maps a drawing number to sheet ids, with one id appended per bean, so ids repeat. That does
	 * not matter because filterByGroup only tests membership.
	 */
	private HashMap<String, ArrayList<Integer>> itemsBySheet;
	private ArrayList<ProjectTransferBean> transfers;
	/**
	 * When true, buildLayout omits the viewing label and the filter buttons.
	 */
	private boolean transferMode;
	/**
	 * Created on first use by fireStateChanged and then reused for every notification, since its
	 * only content is this source.
	 */
	private ChangeEvent changeEvent;
	private boolean singleSelect;
	/**
	 * In single-select mode, the item last reported through a "selected" change; propertyChange
	 * toggles it before recording the next one.
	 */
	private ChooserItem lastSelected;
	/**
	 * Multi-select bookkeeping, created on the first "selected" event.
	 */
	private ArrayList<ChooserItem> selectedItems;
	private JButton scrollUpButton;
	private JButton scrollDownButton;
	private FtNoteBean[] notes;
	private FtMarkupBean[] markups;
		
	/**
	 * Set by importNewFile just before the task that calls showInGlassPane, which reads it.
	 */
	private SnapshotEditDialog imageDialog;
		
	/**
	 * Builds a contact chooser grouped by trade. contactList must be non-null, and list may be
	 * null to preselect nothing.
	 */
	public FilteringProjectComponentChooser(ProjectContactBean[] contactList, ArrayList<Integer> list, boolean singleSelect){
		this.singleSelect = singleSelect;
		
		// Set before buildLayout, because the group button text and later filtering read it.
		byTrade = true;
		
		this.contacts = contactList;
		this.selectedIds = list;
		
		this.items = new ChooserItem[this.contacts.length];
		for (int index = 0; index < this.items.length; index++){
			this.items[index] = new ChooserItem(contacts[index], singleSelect);
			// The listener is attached before preselection, so any "selected" change raised by the
			// toggles below also reaches propertyChange.
			this.items[index].addPropertyChangeListener(this);
		}
		// Sorts by ChooserItem's own ordering, so rows follow that order rather than the order of
		// contactList.
		Arrays.sort(this.items);
		
		// preselect items
		if (list != null) {
			for (ChooserItem item : this.items) {
				// Preselects each contact whose id is in the given list. Items not listed keep
				// their initial state.
				if (list.contains(item.getContact().getId())) {
					item.toggleSelection();
				}
			}
		}
		
		// compile list of trades from list of contacts
		trades = new ArrayList<String>();
		for (ChooserItem item : this.items){
			String trade = item.getContact().getTrade();
			if (trade != null){
				// Skips null, blank and repeated trades. For example, trades "Electrical", "  ",
				// null and "Electrical" produce a single entry, "Electrical".
				if (trade.trim().length() != 0 && !trades.contains(trade))
					trades.add(trade);
			}
		}
		// Sorts with String's natural, case-sensitive order, so header panels appear
		// alphabetically, with uppercase before lowercase.
		Collections.sort(trades);
		
		// instantiate SelectablePanels using trade names
		this.groupPanels = new SelectablePanel[this.trades.size()];
		for (int index = 0; index < this.groupPanels.length; index++){
			this.groupPanels[index] = new SelectablePanel(this.trades.get(index));
		}
		// Runs last because it places the items and reads byTrade, and both must already be set.
		buildLayout();
	}
	
	/**
	 * Builds a snapshot chooser grouped by drawing number. Items keep the order of snapshotList
	 * because this constructor doesn't sort them.
	 */
	public FilteringProjectComponentChooser(FtSnapshotBean[] snapshotList,ArrayList<AttachmentBean> previousAttachments, boolean singleSelect,FtSnapshotBean snapshot){
		if(logger.isInfoEnabled()){
			logger.info("FilteringProjectComponentChooser(SnapshotBean[] snapshotList,ArrayList<AttachmentBean> previousAttachments, boolean singleSelect,SnapshotBean snapshot) - invoked.");
		}
		this.singleSelect = singleSelect;

		this.snapshots = snapshotList;
		this.items = new ChooserItem[snapshotList.length];
		sheetNumbers = new HashMap<Integer, String>();
		itemsBySheet = new HashMap<String, ArrayList<Integer>>();
		for (int index = 0; index < this.items.length; ++index) {
			Integer sheetID = new Integer((int) snapshotList[index].getIdSheet());
			String sheetName = sheetNumbers.get(sheetID);
			
			if (sheetName == null) {
				// Resolves the drawing number the first time a sheet id appears. The cached value
				// then labels the item and names its group.
				sheetName = DrawingDAO.findDrawingById(sheetID.intValue()).getNumber();
				sheetNumbers.put(sheetID, sheetName);
			}
			if(itemsBySheet.get(sheetName)==null){
				itemsBySheet.put(sheetName, new ArrayList<Integer>());
			}
			// Adds the sheet id, not the item. A sheet with three snapshots therefore lists its id
			// three times, and two ids that resolve to the same number share one list.
			itemsBySheet.get(sheetName).add(sheetID);
			
			this.items[index] = new ChooserItem(snapshotList[index], sheetName, singleSelect);
			
			this.items[index].addPropertyChangeListener(this);
		}

		// preselect items
		if (previousAttachments != null) {
			for (ChooserItem item : this.items){
				FtSnapshotBean snapshotBean = item.getSnapshot();
				int sheetID = (int) snapshotBean.getIdSheet();
				String snapshotTitle = snapshotBean.getTitle();
				for(AttachmentBean previousAttachment:previousAttachments){
					System.out.println("type:"+previousAttachment.getOriginType()+" title:"+previousAttachment.getSnapshot_title()+" path:"+previousAttachment.getSnapshot_path());

					if(previousAttachment.getSheet_id()==sheetID) {
						if(previousAttachment.getSnapshot_title().equals(snapshotTitle)){
							item.toggleSelection();
							break;
						}
					}
				}
			}
		}
		else if (snapshot != null) {
			for (ChooserItem item : this.items){
				FtSnapshotBean snapshotBean = item.getSnapshot();
				int sheetID = (int) snapshotBean.getIdSheet();
				String snapshotTitle = snapshotBean.getTitle(); 
				logger.info(snapshotTitle+"::::"+snapshot.getTitle());
				
				if(snapshot.getIdSheet() == sheetID){
					if(snapshot.getTitle().equals(snapshotTitle)){
						item.toggleSelection();
						break;
					}
				}
			}
		}
		
		// HashMap values come in no defined order, so sheet headers are not sorted the way trades
		// are. Two sheet ids with the same number give two headers with the same text.
		Collection<String> values = sheetNumbers.values();
		Object[] params = values.toArray();
		
		// first init SelectableGroupPanels using sheet numbers
		this.groupPanels = new SelectablePanel[values.size()];
		for (int index = 0; index < this.groupPanels.length; ++index){
			this.groupPanels[index] = new SelectablePanel((String) params[index]);
		}
		buildLayout();
	}
	
	/**
	 * Builds a list of external images from attachments alone, with every item selected.
	 * previousAttachments must be non-null, and this constructor lays itself out without
	 * buildLayout.
	 */
	public FilteringProjectComponentChooser(
				ArrayList<FtSnapshotBean> notUsed,
				ArrayList<AttachmentBean> previousAttachments,
				boolean singleSelect)
	{
		// FIXME: notUsed isn't being used
		if(logger.isInfoEnabled()){
			logger.info("FilteringProjectComponentChooser(FtSnapshotBean[] snapshotList,ArrayList<AttachmentBean> previousAttachments, boolean singleSelect,FtSnapshotBean snapshot) - invoked.");
		}
		this.singleSelect = singleSelect;
		itemList = new ArrayList<ChooserItem>();
		this.items = new ChooserItem[previousAttachments.size()];
		sheetNumbers = new HashMap<Integer, String>();
		itemsBySheet = new HashMap<String, ArrayList<Integer>>();
		for(int i=0;i<this.items.length;i++){
			// Rebuilds a snapshot bean from the attachment's stored fields, so each item has the
			// same shape as a snapshot from the other constructor.
			FtSnapshotBean snapshotBean = new FtSnapshotBean();		
			//Setting up snapshot bean
			
			//set base image
			snapshotBean.setBaseImage(previousAttachments.get(i).getBaseImage());
			snapshotBean.setId(previousAttachments.get(i).getId());
			snapshotBean.setIdProj(previousAttachments.get(i).getProj_id());
			snapshotBean.setIdSheet(previousAttachments.get(i).getSheet_id());
			snapshotBean.setTitle(previousAttachments.get(i).getSnapshot_title());
			snapshotBean.setImagePath(previousAttachments.get(i).getSnapshot_path());
			snapshotBean.setInSync(previousAttachments.get(i).isInsync());
			
			FtVectorsBean vectorsBean = new FtVectorsBean();
			vectorsBean.setVectors("");

			FtTextBean textBean = new FtTextBean();
			textBean.setText("");
			
			// Gives each rebuilt snapshot a single revision: author id 1, order 0, empty text and
			// vectors, and the attachment's creation date.
			FtSnapshotRevBean revBean = new FtSnapshotRevBean();
			revBean.setIdAuthor(1L);
			revBean.setRevOrder(0);
			revBean.setDateCreated(new Date(previousAttachments.get(i).getDate_created().getTime()));
			revBean.setTextBean(textBean);
			revBean.setVectorsBean(vectorsBean);

			//add the first revision
			List<FtSnapshotRevBean> revList = new ArrayList<FtSnapshotRevBean>();
			revList.add(revBean);
			snapshotBean.setRevList(revList);
		
			// "External Image" is passed where the other constructors pass a drawing number.
			items[i] = new ChooserItem(snapshotBean, "External Image", singleSelect);			
			
			items[i].addPropertyChangeListener(this);
			// Every earlier attachment starts selected, so reopening the chooser keeps all current
			// attachments.
			items[i].toggleSelection();
			// itemList keeps attachment order while items is sorted next. addSnapshot later
			// rebuilds items from itemList, so after the first import the rows return to insertion
			// order.
			itemList.add(items[i]);
		}		
		
		Arrays.sort(items);
		
		// While the button is held, the background loop queues scrollItems(true) on the event
		// thread every 100 ms until mouseReleased clears pressed.
		scrollUpButton = WidgetFactory.createButton("Scroll", upIcon);
		scrollUpButton.addMouseListener(new MouseAdapter(){
			// Shared by the listener and the loop it starts; mouseReleased flips it to end the
			// loop.
			boolean pressed = true;
			@Override
			public void mousePressed(MouseEvent e){
				pressed = true;
				BackgroundTask task = new BackgroundTask() {
					@Override
					protected void runInBackground() throws RuntimeException {
						while(pressed){
							SwingUtilities.invokeLater(new Runnable(){
								@Override
								public void run(){
									scrollItems(true);
								}
							});
							try {
								Thread.sleep(100);
							} catch (Exception e) {
								e.printStackTrace();
							}	
						}
					}

					@Override
					protected void runInAwt() throws RuntimeException {
						
					}
				};
				
				task.execute();
				
			}
			
			@Override
			public void mouseReleased(MouseEvent e){
				super.mouseReleased(e);
				pressed = false;
			}
		});
		scrollUpButton.setMargin(buttonMargin);
		scrollUpButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		scrollUpButton.setHorizontalTextPosition(SwingConstants.CENTER);
		
		// The down button repeats every 100 ms while held, in the same way as the up button.
		scrollDownButton = WidgetFactory.createButton("Scroll", downIcon);
		scrollDownButton.addMouseListener(new MouseAdapter(){
			boolean pressed = true;
			@Override
			public void mousePressed(MouseEvent e){
				pressed = true;
				BackgroundTask task = new BackgroundTask() {
					@Override
					protected void runInBackground() throws RuntimeException {
						while(pressed){
							scrollItems(false);
							try {
								Thread.sleep(100);
							} catch (Exception e) {
								e.printStackTrace();
							}	
						}
					}

					@Override
					protected void runInAwt() throws RuntimeException {
						
					}
				};
				
				task.execute();
				
			}
			
			@Override
			public void mouseReleased(MouseEvent e){
				super.mouseReleased(e);
				pressed = false;
			}
		});
		scrollDownButton.setMargin(buttonMargin);
		scrollDownButton.setVerticalTextPosition(SwingConstants.TOP);
		scrollDownButton.setHorizontalTextPosition(SwingConstants.CENTER);
		
		// Both buttons start disabled; paintComponent enables them once the rows are taller than
		// the viewport.
		scrollUpButton.setEnabled(false);
		scrollDownButton.setEnabled(false);
		
		// importNewFile is deferred to a later turn of the event queue, so the click handler
		// returns before the file chooser opens.
		JButton newNoteButton = WidgetFactory.createButton("Add new");
		newNoteButton.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						importNewFile();
					}
				});			
			}	
		});
		
		// ------------------------------------------------ //
		
		double[] cols = {-1};
		// One PREFERRED row per item plus a final FILL row that takes the leftover height. For
		// example, three items give PREFERRED, PREFERRED, PREFERRED, FILL.
		double[] rows = new double[this.items.length+1];
		for (int index = 0; index < rows.length; ++index){
			if (index+1 == rows.length)
				rows[index] = TableLayout.FILL;
			else
				rows[index] = TableLayout.PREFERRED;
		}
		TableLayout layout = new TableLayout(cols, rows);
		layout.setVGap(0);
		layout.setHGap(0);
		
		this.itemsPanel = new JPanel(layout);
		this.itemsPanel.setOpaque(false);
		
		TableLayoutConstraints constraints = new TableLayoutConstraints();
		for (int index = 0; index < this.items.length; ++index){
			constraints.col1 = 0;
			constraints.col2 = 0;
			constraints.row1 = index;
			constraints.row2 = index;
			constraints.hAlign = TableLayoutConstraints.FULL;
			constraints.vAlign = TableLayoutConstraints.FULL;
			this.itemsPanel.add(this.items[index], constraints);
		}
		
		this.scrollPane = new JScrollPane(this.itemsPanel,JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		
		// The grid has a 10 px margin on every side. Column 1 holds the list and column 2 the
		// scroll buttons at their preferred width; rows 2 and 3 split the remaining height, the
		// list spans both, and row 4 holds the buttons.
		double[] mainCols = {10, TableLayout.FILL, TableLayout.PREFERRED, 10};
		double[] mainRows = {10,TableLayout.PREFERRED, TableLayout.FILL, TableLayout.FILL, TableLayout.PREFERRED, 10};
		
		TableLayout mainLayout = new TableLayout(mainCols, mainRows);
		mainLayout.setVGap(10);
		mainLayout.setHGap(10);
		this.setLayout(mainLayout);
		
		TableLayoutConstraints mainConstraints = new TableLayoutConstraints();
		mainConstraints.hAlign = TableLayoutConstraints.FULL;
		mainConstraints.vAlign = TableLayoutConstraints.FULL;
		
		mainConstraints.col1 = 1;
		mainConstraints.col2 = 1;
		mainConstraints.row1 = 2;
		mainConstraints.row2 = 3;
		add(this.scrollPane, mainConstraints);
		
		// new notes button
		double[] buttonCols = {TableLayout.FILL,TableLayout.FILL,TableLayout.FILL};
		double[] buttonRows = {TableLayout.FILL};
		TableLayout buttonLayout = new TableLayout(buttonCols, buttonRows);
		buttonLayout.setVGap(10);
		buttonLayout.setHGap(10);
		JPanel buttonPanel = new JPanel(buttonLayout);
		buttonPanel.setOpaque(false);
		TableLayoutConstraints buttonConstraints = new TableLayoutConstraints();
		// Puts "Add new" in the right-hand third of three equal columns.
		buttonConstraints.col1 = 2;
		buttonConstraints.col2 = 2;
		buttonPanel.add(newNoteButton,buttonConstraints);
		
		mainConstraints.row1 = 4;
		mainConstraints.row2 = 4;
		add(buttonPanel,mainConstraints);
		
		// The up button goes in row 2 and the down button in row 3, each centred vertically in
		// half of the list's height.
		mainConstraints.col1 = 2;
		mainConstraints.col2 = 2;
		mainConstraints.row1 = 2;
		mainConstraints.row2 = 2;
		mainConstraints.hAlign = TableLayoutConstraints.FULL;
		mainConstraints.vAlign = TableLayoutConstraints.CENTER;
		add(scrollUpButton, mainConstraints);
		
		mainConstraints.row1 = 3;
		mainConstraints.row2 = 3;
		
		add(scrollDownButton, mainConstraints);
		
	}
	
	/**
	 * Builds a note chooser grouped by drawing number, in the same way as the snapshot
	 * constructor. Items keep noteList order.
	 */
	public FilteringProjectComponentChooser(FtNoteBean[] noteList,ArrayList<AttachmentBean> previousAttachments, boolean singleSelect, FtNoteBean note){
		if(logger.isInfoEnabled()){
			logger.info("FilteringProjectComponentChooser(FtSnapshotBean[] snapshotList,ArrayList<AttachmentBean> previousAttachments, boolean singleSelect,SnapshotBean snapshot) - invoked.");
		}
		this.singleSelect = singleSelect;

		this.notes = noteList;
		this.items = new ChooserItem[noteList.length];
		sheetNumbers = new HashMap<Integer, String>();
		itemsBySheet = new HashMap<String, ArrayList<Integer>>();
		for (int index = 0; index < this.items.length; ++index) {
			Integer sheetID = new Integer((int) noteList[index].getIdSheet());
			String sheetName = sheetNumbers.get(sheetID);
			
			if(logger.isInfoEnabled()){
				logger.info("FilteringProjectComponentChooser.FilteringProjectComponentChooser - mary doe ["+sheetName+"]");
			}
			
			if (sheetName == null) {
				// Queries DrawingDAO only for a sheet id not yet cached; later notes on the same
				// sheet reuse the number.
				sheetName = DrawingDAO.findDrawingById(sheetID.intValue()).getNumber();
				sheetNumbers.put(sheetID, sheetName);
			}
			if(itemsBySheet.get(sheetName)==null){
				itemsBySheet.put(sheetName, new ArrayList<Integer>());
			}
			// Appends the sheet id once per note, so repeats are expected.
			itemsBySheet.get(sheetName).add(sheetID);
			
			this.items[index] = new ChooserItem(noteList[index], sheetName, singleSelect);
			
			this.items[index].addPropertyChangeListener(this);
		}

		// preselect items
		if (previousAttachments != null) {
			for (ChooserItem item : this.items){
				FtNoteBean noteBean = item.getNote();
				int sheetID = (int) noteBean.getIdSheet();
				String noteTitle = noteBean.getTitle();
				for(AttachmentBean previousAttachment:previousAttachments){

					if(previousAttachment.getSheet_id()==sheetID) {
						if(previousAttachment.getSnapshot_title().equals(noteTitle)){
							item.toggleSelection();
							break;
						}
					}
				}
			}
		}
		else if (note != null) {
			for (ChooserItem item : this.items){				
				FtNoteBean noteBean = item.getNote();
				int sheetID = (int) noteBean.getIdSheet();
				String noteTitle = noteBean.getTitle(); 				
				if(note.getIdSheet() == sheetID){
					if(note.getTitle().equals(noteTitle)){						
						item.toggleSelection();
						break;
					}
				}
			}
		}
		
		// Header order follows the HashMap and is not sorted.
		Collection<String> values = sheetNumbers.values();
		Object[] params = values.toArray();
		// first init SelectableGroupPanels using sheet numbers
		this.groupPanels = new SelectablePanel[values.size()];
		for (int index = 0; index < this.groupPanels.length; ++index){
			this.groupPanels[index] = new SelectablePanel((String) params[index]);
		}
		buildLayout();
	}
	
	/**
	 * Builds a markup chooser grouped by drawing number; it has the same structure as the snapshot
	 * and note constructors.
	 */
	public FilteringProjectComponentChooser(FtMarkupBean[] markupList,ArrayList<AttachmentBean> previousAttachments, boolean singleSelect, FtMarkupBean markup){
		if(logger.isInfoEnabled()){
			logger.info("FilteringProjectComponentChooser(SnapshotBean[] snapshotList,ArrayList<AttachmentBean> previousAttachments, boolean singleSelect,SnapshotBean snapshot) - invoked.");
		}
		this.singleSelect = singleSelect;

		this.markups = markupList;
		this.items = new ChooserItem[markupList.length];
		sheetNumbers = new HashMap<Integer, String>();
		itemsBySheet = new HashMap<String, ArrayList<Integer>>();
		for (int index = 0; index < this.items.length; ++index) {
			Integer sheetID = new Integer((int) markupList[index].getIdSheet());
			String sheetName = sheetNumbers.get(sheetID);
			
			if (sheetName == null) {
				// Each distinct sheet id is looked up once and cached in sheetNumbers.
				sheetName = DrawingDAO.findDrawingById(sheetID.intValue()).getNumber();
				sheetNumbers.put(sheetID, sheetName);
			}
			if(itemsBySheet.get(sheetName)==null){
				itemsBySheet.put(sheetName, new ArrayList<Integer>());
			}
			itemsBySheet.get(sheetName).add(sheetID);
			
			this.items[index] = new ChooserItem(markupList[index], sheetName, singleSelect);
			
			this.items[index].addPropertyChangeListener(this);
		}

		// preselect items
		if (previousAttachments != null) {
			for (ChooserItem item : this.items){
				FtMarkupBean markupBean = item.getMarkup();
				int sheetID = (int) markupBean.getIdSheet();
				String markupTitle = markupBean.getTitle();
				for(AttachmentBean previousAttachment:previousAttachments){

					if(previousAttachment.getSheet_id()==sheetID) {
						if(previousAttachment.getSnapshot_title().equals(markupTitle)){
							item.toggleSelection();
							break;
						}
					}
				}
			}
		}
		else if (markup != null) {
			for (ChooserItem item : this.items){
				FtMarkupBean markupBean = item.getMarkup();
				int sheetID = (int) markupBean.getIdSheet();
				String markupTitle = markupBean.getTitle(); 
				
				if(markup.getIdSheet() == sheetID){
					if(markup.getTitle().equals(markupTitle)){
						item.toggleSelection();
						break;
					}
				}
			}
		}
		
		// One header per cached drawing number, in map order.
		Collection<String> values = sheetNumbers.values();
		Object[] params = values.toArray();
		
		// first init SelectableGroupPanels using sheet numbers
		this.groupPanels = new SelectablePanel[values.size()];
		for (int index = 0; index < this.groupPanels.length; ++index){
			this.groupPanels[index] = new SelectablePanel((String) params[index]);
		}
		buildLayout();
	}
	
	/**
	 * Builds a flat transfer list with no groups. byTrade stays false and groupPanels stays null.
	 */
	public FilteringProjectComponentChooser(ArrayList<ProjectTransferBean> transfers, boolean singleSelect){
		this.singleSelect = singleSelect;
		this.transfers = transfers;

		this.items = new ChooserItem[transfers.size()];
		for (int i = 0; i < transfers.size(); ++i){
			this.items[i] = new ChooserItem(transfers.get(i), singleSelect);
			this.items[i].addPropertyChangeListener(this);
		}
		
		Arrays.sort(this.items);
		
		// Must be set before buildLayout, which reads it to leave out the viewing label and the
		// filter buttons.
		this.transferMode = true;
		
		buildLayout();
	}
	
	/**
	 * Toggles the first item whose snapshot has the given sheet id and title, so calling it twice
	 * deselects again. Every item must hold a snapshot, because sbean is used without a null
	 * check.
	 */
	public void selectSnapshot(FtSnapshotBean snapshotBean){
		for (ChooserItem item : this.items){
			FtSnapshotBean sbean = item.getSnapshot();
			int sheetID = (int) sbean.getIdSheet();
			String snapshotTitle = sbean.getTitle();
			if((int)snapshotBean.getIdSheet() == sheetID){
				if(snapshotBean.getTitle().equals(snapshotTitle)){
					item.toggleSelection();
					break;
				}
			}
		}
	}
	
	/**
	 * The note version of selectSnapshot: the first item with the same sheet id and title is
	 * toggled. Every item must hold a note.
	 */
	public void selectNote(FtNoteBean noteBean){
		for (ChooserItem item : this.items){
			FtNoteBean sbean = item.getNote();
			int sheetID = (int) sbean.getIdSheet();
			String noteTitle = sbean.getTitle();
			if(noteBean.getIdSheet() == sheetID){
				if(noteBean.getTitle().equals(noteTitle)){
					item.toggleSelection();
					break;
				}
			}
		}
	}
	
	/**
	 * The markup version: the first match on sheet id and title is toggled. Every item must hold a
	 * markup.
	 */
	public void selectMarkup(FtMarkupBean markupBean){
		for (ChooserItem item : this.items){
			FtMarkupBean sbean = item.getMarkup();
			int sheetID = (int) sbean.getIdSheet();
			String markupTitle = sbean.getTitle();
			if(markupBean.getIdSheet() == sheetID){
				if(markupBean.getTitle().equals(markupTitle)){
					item.toggleSelection();
					break;
				}
			}
		}
	}
	
	@Override
	public void paintComponent(Graphics g){
		super.paintComponent(g);
		
		if(this.itemsPanel.getHeight() > this.scrollPane.getViewport().getHeight()){
			this.scrollUpButton.setEnabled(true);
			this.scrollDownButton.setEnabled(true);
		}
		else{
			this.scrollUpButton.setEnabled(false);
			this.scrollDownButton.setEnabled(false);
		}
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent e) {
		if(logger.isInfoEnabled()){
			logger.info("FilteringProjectComponentChooser.propertyChange() - invoked with toggleList = ["+singleSelect+"] and propertyName = ["+e.getPropertyName()+"]");
		}
		if (!e.getPropertyName().equals("selected")) {
			return;
		}
		if(this.singleSelect){
			// On the first selection lastSelected is null, so nothing is toggled.
			if(this.lastSelected!=null) this.lastSelected.toggleSelection();
			this.lastSelected = (ChooserItem) e.getSource();
		} else{
			if(this.selectedItems==null){
				this.selectedItems = new ArrayList<ChooserItem>();
			}
			if((Boolean)e.getNewValue()) this.selectedItems.add((ChooserItem) e.getSource());
			else this.selectedItems.remove((ChooserItem)e.getSource());
		}	
	}
	
	/**
	 * Creates the scroll buttons, the three filter buttons, the items panel holding every item,
	 * and the outer grid. The viewing panel and view buttons are added only outside transfer mode;
	 * createViewingPanel sets viewingLabel, which filterList and filterByGroup write to.
	 */
	private void buildLayout(){
		this.scrollUpButton = WidgetFactory.createButton("Scroll", upIcon);
		scrollUpButton.addMouseListener(new MouseAdapter(){
			boolean pressed = true;
			@Override
			public void mousePressed(MouseEvent e){
				pressed = true;
				BackgroundTask task = new BackgroundTask() {
					@Override
					protected void runInBackground() throws RuntimeException {
						// While the button is held, the loop queues scrollItems on the event
						// thread every 50 ms, twice the rate of the attachment constructor's
						// buttons.
						while(pressed){
							SwingUtilities.invokeLater(new Runnable(){
								@Override
								public void run(){
									scrollItems(true);
								}
							});
							try {
								Thread.sleep(50);
							} catch (Exception e) {
								e.printStackTrace();
							}	
						}
					}

					@Override
					protected void runInAwt() throws RuntimeException {
						
					}
				};
				
				task.execute();
				
			}
			
			@Override
			public void mouseReleased(MouseEvent e){
				super.mouseReleased(e);
				pressed = false;
			}
		});
		scrollUpButton.setMargin(buttonMargin);
		scrollUpButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		scrollUpButton.setHorizontalTextPosition(SwingConstants.CENTER);
		
		this.scrollDownButton = WidgetFactory.createButton("Scroll", downIcon);
		scrollDownButton.addMouseListener(new MouseAdapter(){
			boolean pressed = true;
			@Override
			public void mousePressed(MouseEvent e){
				pressed = true;
				BackgroundTask task = new BackgroundTask() {
					@Override
					protected void runInBackground() throws RuntimeException {
						while(pressed){
							SwingUtilities.invokeLater(new Runnable(){
								@Override
								public void run(){
									scrollItems(false);
								}
							});
							try {
								Thread.sleep(50);
							} catch (Exception e) {
								e.printStackTrace();
							}	
						}
					}

					@Override
					protected void runInAwt() throws RuntimeException {
						
					}
				};
				
				task.execute();
				
			}
			
			@Override
			public void mouseReleased(MouseEvent e){
				super.mouseReleased(e);
				pressed = false;
			}
		});
		scrollDownButton.setMargin(buttonMargin);
		scrollDownButton.setVerticalTextPosition(SwingConstants.TOP);
		scrollDownButton.setHorizontalTextPosition(SwingConstants.CENTER);
		
		scrollUpButton.setEnabled(false);
		scrollDownButton.setEnabled(false);
		
		this.viewAllButton = WidgetFactory.createButton("View All");
		this.viewAllButton.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {
				filterList(VIEW_ALL);
			}
			
		});
		
		// Reads byTrade at build time, so its label is "View by Trades" only for contacts.
		this.viewByButton = WidgetFactory.createButton(byTrade ? "View by Trades" : "View by Sheets");
		this.viewByButton.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {
				filterList(VIEW_BY_TRADE);
			}
			
		});
		
		this.viewSelectedButton = WidgetFactory.createButton("View Selected");
		this.viewSelectedButton.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {
				filterList(VIEW_SELECTED);
			}
			
		});
		
		// ------------------------------------------------ //
		
		double[] cols = {-1};
		// Starts in View All: one PREFERRED row per item and a trailing FILL row.
		double[] rows = new double[this.items.length+1];
		for (int i = 0; i < rows.length; ++i){
			if (i+1 == rows.length)
				rows[i] = TableLayout.FILL;
			else
				rows[i] = TableLayout.PREFERRED;
		}
		TableLayout layout = new TableLayout(cols, rows);
		layout.setVGap(0);
		layout.setHGap(0);
		
		this.itemsPanel = new JPanel(layout);
		
		TableLayoutConstraints constraints = new TableLayoutConstraints();
		for (int i = 0; i < this.items.length; ++i){
			constraints.col1 = 0;
			constraints.col2 = 0;
			constraints.row1 = i;
			constraints.row2 = i;
			constraints.hAlign = TableLayoutConstraints.FULL;
			constraints.vAlign = TableLayoutConstraints.FULL;
			this.itemsPanel.add(this.items[i], constraints);
		}
		
		this.scrollPane = new JScrollPane(this.itemsPanel,JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		
		double[] mainCols = {10, TableLayout.FILL, TableLayout.PREFERRED, 10};
		double[] mainRows = {10,TableLayout.PREFERRED, TableLayout.FILL, TableLayout.FILL, TableLayout.PREFERRED, 10};
		
		TableLayout mainLayout = new TableLayout(mainCols, mainRows);
		mainLayout.setVGap(10);
		mainLayout.setHGap(10);
		this.setLayout(mainLayout);
		
		TableLayoutConstraints mainConstraints = new TableLayoutConstraints();
		mainConstraints.hAlign = TableLayoutConstraints.FULL;
		mainConstraints.vAlign = TableLayoutConstraints.FULL;
		
		// Row 1 holds the "Viewing:" label. It is skipped for transfers, which have no filters.
		if (!this.transferMode){
			mainConstraints.col1 = 1;
			mainConstraints.col2 = 1;
			mainConstraints.row1 = 1;
			mainConstraints.row2 = 1;
			mainConstraints.hAlign = TableLayoutConstraints.FULL;
			mainConstraints.vAlign = TableLayoutConstraints.FULL;
			this.add(createViewingPanel(), mainConstraints);
		}
		
		mainConstraints.col1 = 1;
		mainConstraints.col2 = 1;
		mainConstraints.row1 = 2;
		mainConstraints.row2 = 3;
		this.add(this.scrollPane, mainConstraints);
		
		// Row 4 holds the three filter buttons, also only outside transfer mode.
		if(!this.transferMode){
			mainConstraints.row1 = 4;
			mainConstraints.row2 = 4;
			this.add(createViewButtons(), mainConstraints);
		}
		
		// The up button sits in row 2 and the down button in row 3, each centred vertically beside
		// the list.
		mainConstraints.col1 = 2;
		mainConstraints.col2 = 2;
		mainConstraints.row1 = 2;
		mainConstraints.row2 = 2;
		mainConstraints.hAlign = TableLayoutConstraints.FULL;
		mainConstraints.vAlign = TableLayoutConstraints.CENTER;
		add(scrollUpButton, mainConstraints);
		
		mainConstraints.row1 = 3;
		mainConstraints.row2 = 3;
		
		add(scrollDownButton, mainConstraints);
	}
	
	/**
	 * Removes every row and refills itemsPanel with a new layout for the chosen mode, updates the
	 * viewing label, then scrolls to the top. Any other viewBy value leaves the panel empty.
	 */
	protected void filterList(int viewBy){
		if(logger.isInfoEnabled()){
			logger.info("ContactChooser.filterList() - invoked.");
		}
		this.itemsPanel.removeAll();
		switch (viewBy){
		case VIEW_ALL :
			double[] cols = {-1};
			double[] rows = new double[this.items.length+1];
			for (int i = 0; i < rows.length; ++i){
				if (i+1 == rows.length)
					rows[i] = TableLayout.FILL;
				else
					rows[i] = TableLayout.PREFERRED;
			}
			TableLayout layout = new TableLayout(cols, rows);
			layout.setVGap(0);
			layout.setHGap(0);
			
			TableLayoutConstraints constraints = new TableLayoutConstraints();
			this.itemsPanel.setLayout(layout);
			for (int i = 0; i < this.items.length; ++i){
				constraints.col1 = 0;
				constraints.col2 = 0;
				constraints.row1 = i;
				constraints.row2 = i;
				constraints.hAlign = TableLayoutConstraints.FULL;
				constraints.vAlign = TableLayoutConstraints.FULL;
				this.itemsPanel.add(this.items[i], constraints);
			}
			
			this.viewingLabel.setText("All");
			
			break;
		// Shows the group headers instead of items; clicking one calls filterByGroup. The text is
		// "By Trades" or "By Sheets" depending on byTrade.
		case VIEW_BY_TRADE :
			cols = new double[] {-1};
			rows = new double[this.groupPanels.length+1];
			for (int i = 0; i < rows.length; ++i){
				if (i+1 == rows.length)
					rows[i] = TableLayout.FILL;
				else
					rows[i] = TableLayout.PREFERRED;
			}
			layout = new TableLayout(cols, rows);
			layout.setVGap(0);
			layout.setHGap(0);

			constraints = new TableLayoutConstraints();
			this.itemsPanel.setLayout(layout);
			for (int i = 0; i < this.groupPanels.length; ++i){
				constraints.col1 = 0;
				constraints.col2 = 0;
				constraints.row1 = i;
				constraints.row2 = i;
				constraints.hAlign = TableLayoutConstraints.FULL;
				constraints.vAlign = TableLayoutConstraints.FULL;
				this.itemsPanel.add(this.groupPanels[i], constraints);
			}
			this.viewingLabel.setText(byTrade? "By Trades" :  "By Sheets");
			break;
		// Each selected item keeps its own row index i, so unselected rows stay empty. For
		// example, with five items where indexes 1 and 3 are selected, only rows 1 and 3 hold
		// components.
		case VIEW_SELECTED:
			cols = new double[] {-1};
			rows = new double[this.items.length+1];
			for (int i = 0; i < rows.length; ++i){
				if (i+1 == rows.length)
					rows[i] = TableLayout.FILL;
				else
					rows[i] = TableLayout.PREFERRED;
			}
			layout = new TableLayout(cols, rows);
			layout.setVGap(0);
			layout.setHGap(0);
			
			constraints = new TableLayoutConstraints();
			this.itemsPanel.setLayout(layout);
			int count = 0;
			int selected = 0;
			for (int i = 0; i < this.items.length; ++i){
				if (this.items[i].isSelected()){
					constraints.col1 = 0;
					constraints.col2 = 0;
					constraints.row1 = i;
					constraints.row2 = i;
					constraints.hAlign = TableLayoutConstraints.FULL;
					constraints.vAlign = TableLayoutConstraints.FULL;
					this.itemsPanel.add(this.items[i], constraints);
					selected++;
					count++;
				}
			}
			StringBuilder sb = new StringBuilder();
			sb.append("Selected, ");
			sb.append(selected);
			sb.append(" of ");
			sb.append(this.items.length);
			// Builds text such as "Selected, 2 of 5 contacts."; every non-contact mode says
			// "snapshots".
			if(byTrade) sb.append(" contacts.");
			else sb.append(" snapshots.");
			
			this.viewingLabel.setText(sb.toString());
			break;
		}
		// Jumps back to the top so the reduced list is not shown from a stale offset.
		JScrollBar bar = this.scrollPane.getVerticalScrollBar();
		bar.setValue(bar.getMinimum());
		this.itemsPanel.repaint();
		this.scrollPane.revalidate();
	}
	
	/**
	 * Shows only the items of one header. In contact mode the trade must equal groupName exactly,
	 * case included. In sheet mode the item's sheet id must be one of the ids listed for that
	 * drawing number. Rows are filled consecutively from 0.
	 */
	protected void filterByGroup(String groupName){
		this.viewingLabel.setText((byTrade? "By Trade, " :  "By Sheet, ")+groupName);
		this.itemsPanel.removeAll();
		
		double[] cols = {-1};
		// Sized for every item, so any group fits even though most rows stay empty.
		double[] rows = new double[this.items.length+1];
		for (int i = 0; i < rows.length; ++i){
			if (i+1 == rows.length)
				rows[i] = TableLayout.FILL;
			else
				rows[i] = TableLayout.PREFERRED;
		}
		TableLayout layout = new TableLayout(cols, rows);
		layout.setVGap(0);
		layout.setHGap(0);
		
		TableLayoutConstraints constraints = new TableLayoutConstraints();
		this.itemsPanel.setLayout(layout);
		if(byTrade){
			int count = 0;
			for(ChooserItem item : this.items){
				// contacts without a trade are never part of a group
				if (groupName.equals(item.getContact().getTrade())){
					constraints.col1 = 0;
					constraints.col2 = 0;
					constraints.row1 = count;
					constraints.row2 = count;
					constraints.hAlign = TableLayoutConstraints.FULL;
					constraints.vAlign = TableLayoutConstraints.FULL;
					this.itemsPanel.add(item, constraints);
					count++;
				}
			}
		}
		else{
			int count = 0;
			// groupName comes from a header built from sheetNumbers, whose values are the keys of
			// itemsBySheet, so this lookup finds a list.
			ArrayList<Integer> listIDs = itemsBySheet.get(groupName);	
			for(ChooserItem item : this.items){
				// The sheet id comes from whichever bean the item holds, checked as snapshot, then
				// note, then markup; it stays 0 if none is present.
				int sheetID = 0;
				if(item.getSnapshot()!=null){
					sheetID = (int) item.getSnapshot().getIdSheet();
				} else if(item.getNote()!=null)
				{
					sheetID = (int) item.getNote().getIdSheet();
				} else if(item.getMarkup()!=null)
				{
					sheetID = (int) item.getMarkup().getIdSheet();
				}
				// The int is boxed to Integer, so this is a value-membership test.
				if (listIDs.contains(sheetID)){
					constraints.col1 = 0;
					constraints.col2 = 0;
					constraints.row1 = count;
					constraints.row2 = count;
					constraints.hAlign = TableLayoutConstraints.FULL;
					constraints.vAlign = TableLayoutConstraints.FULL;
					this.itemsPanel.add(item, constraints);
					count++;
				}
			}
		}
		JScrollBar bar = this.scrollPane.getVerticalScrollBar();
		bar.setValue(bar.getMinimum());
		this.itemsPanel.repaint();
		this.scrollPane.revalidate();
	}
	
	/**
	 * Each call moves two block increments. JScrollBar.setValue clamps to the bar's range, so
	 * holding a button at either end stops there. For example, a block increment of 10 moves 20 px
	 * per tick.
	 */
	protected void scrollItems(boolean up){
		JScrollBar bar = this.scrollPane.getVerticalScrollBar();
		bar.setValue(bar.getValue()+(up? (-2*bar.getBlockIncrement()) : (2*bar.getBlockIncrement())));
		this.scrollPane.revalidate();
	}
	
	/**
	 * Sets viewingLabel as a side effect, starting at "All". This must happen before filterList or
	 * filterByGroup write to it.
	 */
	private JPanel createViewingPanel(){
		JLabel viewLabel = new JLabel("Viewing: ");
		viewLabel.setFont(boldFont);
		
		this.viewingLabel = new JLabel("All");
		this.viewingLabel.setFont(plainFont);
		
		double[] cols = {TableLayout.PREFERRED, -1};
		double[] rows = {-1};
		TableLayout layout = new TableLayout(cols, rows);
		layout.setVGap(10);
		layout.setHGap(10);
		
		JPanel viewingPanel = new JPanel(layout);
		
		TableLayoutConstraints constraints = new TableLayoutConstraints();
		constraints.col1 = 0;
		constraints.col2 = 0;
		constraints.row1 = 0;
		constraints.row2 = 0;
		constraints.hAlign = TableLayoutConstraints.LEFT;
		constraints.vAlign = TableLayoutConstraints.FULL;
		viewingPanel.add(viewLabel , constraints);
		
		constraints.col1 = 1;
		constraints.col2 = 1;
		viewingPanel.add(this.viewingLabel, constraints);
		
		viewingPanel.setOpaque(false);
		return viewingPanel;
	}
	
	/**
	 * Three equal columns holding, in order, View All, the group button and View Selected.
	 */
	private JPanel createViewButtons(){
		double[] cols = {TableLayout.FILL,TableLayout.FILL,TableLayout.FILL};
		double[] rows = {TableLayout.FILL};
		TableLayout layout = new TableLayout(cols, rows);
		layout.setVGap(10);
		layout.setHGap(10);
		JPanel buttonPanel = new JPanel(layout);
		buttonPanel.setOpaque(false);
		TableLayoutConstraints constraints = new TableLayoutConstraints();
		constraints.col1 = 0;
		constraints.col2 = 0;
		constraints.row1 = 0;
		constraints.row2 = 0;
		constraints.hAlign = TableLayoutConstraints.FULL;
		constraints.vAlign = TableLayoutConstraints.FULL;
		buttonPanel.add(viewAllButton,constraints);
		
		constraints.col1 = 1;
		constraints.col2 = 1;
		buttonPanel.add(viewByButton, constraints);
		
		constraints.col1 = 2;
		constraints.col2 = 2;
		buttonPanel.add(viewSelectedButton, constraints);
		
	
		return buttonPanel;
	}
	
	/**
	 * Asks each item for its state rather than reading selectedItems, so the count holds in both
	 * selection modes.
	 */
	public int countSelected(){
		int selected = 0;
		for (ChooserItem item : this.items){
			if (item.isSelected()) selected++;
		}
		return selected;
	}
	
	/**
	 * Returns an empty set unless this is a contact chooser. The set is rebuilt on each call.
	 */
	public HashSet<ProjectContactBean> getSelectedContacts(){
		HashSet<ProjectContactBean> selected = new HashSet<ProjectContactBean>();
		if(this.byTrade){
			for (ChooserItem item : this.items){
				if (item.isSelected()) selected.add(item.getContact());
			}
		}
		return selected;
	}
	
	/**
	 * Works only when byTrade is false, and every selected item must hold a snapshot. Selected
	 * items are numbered 0, 1, 2 in items order as they are converted; for example, selections at
	 * indexes 2 and 5 receive 0 and 1.
	 */
	public HashSet<AttachmentBean> getSelectedSnapshotAttachments() throws SessionManager{
		if(logger.isInfoEnabled()){
			logger.info("FilteringProjectComponentChooser.getSelectedSnapshotsAsAttachments() - invoked.");
		}
		
		HashSet<AttachmentBean> selected = new HashSet<AttachmentBean>();
		if(!this.byTrade){
			int count = 0;

			for(int i=0;i<this.items.length;i++){
				ChooserItem item = this.items[i];
				if (item.isSelected()){ 
					AttachmentBean attachment = AttachmentFactory.fromSnapshot(item.getSnapshot(), count);
					selected.add(attachment);

					count++;
				}	
			}
		}
		
		return selected;
	}
	
	/**
	 * Same as the snapshot version but converts notes; each selected item must hold a note.
	 */
	public HashSet<AttachmentBean> getSelectedBookmarkAttachments() throws SessionManager{
		if(logger.isInfoEnabled()){
			logger.info("FilteringProjectComponentChooser.getSelectedBookmarksAsAttachments() - invoked.");
		}
		
		HashSet<AttachmentBean> selected = new HashSet<AttachmentBean>();
		if(!this.byTrade){
			int count = 0;

			for(int i=0;i<this.items.length;i++){
				ChooserItem item = this.items[i];
				if (item.isSelected()){ 
					AttachmentBean attachment = AttachmentFactory.fromNote(item.getNote(), count);
					selected.add(attachment);

					count++;
				}	
			}
		}
		
		return selected;
	}
	
	/**
	 * Converts selected markups. The second argument passed to AttachmentFactory is the markup's
	 * id narrowed to int.
	 */
	public HashSet<AttachmentBean> getSelectedAsbuiltAttachments() throws SessionManager{
		if(logger.isInfoEnabled()){
			logger.warn("FilteringProjectComponentChooser.getSelectedAsbuiltsAsAttachments() - invoked.");
		}
		
		HashSet<AttachmentBean> selected = new HashSet<AttachmentBean>();
		if(!this.byTrade){
			int count = 0;

			for(int i=0;i<this.items.length;i++){
				ChooserItem item = this.items[i];
				if (item.isSelected()){ 
					AttachmentBean attachment = AttachmentFactory.fromMarkup(item.getMarkup(), (int)item.getMarkup().getId());
					selected.add(attachment);

					count++;
				}	
			}
		}
		
		return selected;
	}
		
	public void addChangeListener(ChangeListener l) {
        listenerList.add(ChangeListener.class, l);
    }
	
	public void removeChangeListener(ChangeListener l) {
        listenerList.remove(ChangeListener.class, l);
    }
	
	/**
	 * Follows the EventListenerList layout of alternating class and listener entries, walking the
	 * pairs backwards so the most recently added listener is notified first.
	 */
	public void fireStateChanged() {
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length-2; i>=0; i-=2) {
            if (listeners[i]==ChangeListener.class) {
                if (changeEvent == null)
                    changeEvent = new ChangeEvent(this);
                ((ChangeListener)listeners[i+1]).stateChanged(changeEvent);
            }          
        }
    }
	
	/**
	 * Toggles off each selected item, forgets lastSelected in single-select mode, and returns the
	 * scroll position to the top.
	 */
	public void clearSelection() {
		for(ChooserItem item :this.items){
			if(item.isSelected()) item.toggleSelection();
		}
		if(this.singleSelect) this.lastSelected = null;
		
		JScrollBar bar = this.scrollPane.getVerticalScrollBar();
		bar.setValue(bar.getMinimum());
		this.itemsPanel.repaint();
		this.scrollPane.revalidate();
	}
	
	/**
	 * A clickable header for one trade or drawing number. A click on either the panel or its label
	 * calls filterByGroup.
	 */
	class SelectablePanel extends JPanel{
		private Font titleFont = new Font("Arial", Font.BOLD, 20);
		/**
		 * Width of an empty first column that indents the name by 12 px.
		 */
		private static final int LABEL_WIDTH = 12;
		private String groupName;
		
		public SelectablePanel(String groupName){
			this.groupName = groupName;
			this.setBorder(BorderFactory.createLineBorder(new Color(102, 102, 255)));
			
			JLabel nameLabel = new JLabel(groupName, JLabel.LEFT);
			nameLabel.setFont(this.titleFont);
			
			MouseAdapter clickListener = new MouseAdapter(){
				@Override
				public void mouseClicked(MouseEvent e){
					if(logger.isInfoEnabled()){
						logger.info("SelectablePanel.<init>.mouseClicked() - invoked.");
					}
					// Reads the field at click time, so setGroupName changes which group a click
					// filters to, while the label keeps its original text.
					filterByGroup(SelectablePanel.this.groupName);
				}
			};
			
			this.addMouseListener(clickListener);
			nameLabel.addMouseListener(clickListener);
			
			double[] cols = {LABEL_WIDTH, TableLayout.FILL};
			double[] rows = {TableLayout.FILL};
			TableLayout layout = new TableLayout(cols, rows);
			layout.setVGap(10);
			layout.setHGap(10);
			
			this.setLayout(layout);
			
			TableLayoutConstraints constraints = new TableLayoutConstraints();
			constraints.col1 = 1;
			constraints.col2 = 1;
			constraints.row1 = 0;
			constraints.row2 = 0;
			constraints.hAlign = TableLayoutConstraints.LEFT;
			constraints.vAlign = TableLayoutConstraints.FULL;
			this.add(nameLabel, constraints);
		}
		
		public String getGroupName(){
			return this.groupName;
		}
		
		public void setGroupName(String groupName){
			this.groupName = groupName;
		}
	}
	
	/**
	 * Kept up to date only in single-select mode; otherwise it stays null.
	 */
	public ChooserItem getLastSelected(){
		return this.lastSelected;
	}
	
	/**
	 * Like getSelectedSnapshotAttachments, with the same 0-based numbering, but each attachment's
	 * origin type is set to 3 after conversion.
	 */
	public HashSet<AttachmentBean> getSelectedFileAttachments() throws SessionManager{
		if(logger.isInfoEnabled()){
			logger.info("FilteringProjectComponentChooser.getSelectedFilesAsAttachments() - invoked.");
		}
		
		HashSet<AttachmentBean> selected = new HashSet<AttachmentBean>();
		if(!this.byTrade){
			int count = 0;

			for(int i=0;i<this.items.length;i++){
				ChooserItem item = this.items[i];
				if (item.isSelected()){ 
					AttachmentBean attachment = AttachmentFactory.fromSnapshot(item.getSnapshot(), count);
					attachment.setOriginType(3);
					selected.add(attachment);
					if(logger.isInfoEnabled()){
						logger.info("FilteringProjectComponentChooser.getSelectedFilesAsAttachments() - invoked."+attachment.getSnapshot_path());
					}
					count++;
				}	
			}
		}
		
		return selected;
	}
	
	/**
	 * Lets the user pick an external file and adds it to the list as a new snapshot.
	 */
	private void importNewFile(){
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setAcceptAllFileFilterUsed(false);
		fileChooser.setFileFilter(FileStore.getImageFileFilter());
		FilePreviewAccessory fpa = new FilePreviewAccessory(fileChooser);
		fileChooser.addPropertyChangeListener(fpa);
		fileChooser.setAccessory(fpa);
		int result = fileChooser.showOpenDialog(null);
		switch (result) {
		case JFileChooser.CANCEL_OPTION:
			return;
		case JFileChooser.ERROR_OPTION:			
			return;
		default:
			File imageFile = fileChooser.getSelectedFile();
			if (imageFile == null) return;
			final FtSnapshotBean newSnapshotBean = new FtSnapshotBean();
			
			// The current project's id is stored as the sheet id as well as the project id.
			final int fakeSheetID = FastCatController.getCurrentProject().getId();
			newSnapshotBean.setIdSheet(fakeSheetID);
			newSnapshotBean.setIdProj(FastCatController.getCurrentProject().getId());
			
			// The property value is joined to the file name with no separator added, so it must
			// end with one; a value of "/tmp/img/" and a file "a.png" give "/tmp/img/a.png".
			String fileDir = System.getProperty("application.temp.image.home");
			final File fileCacheDir = new File(fileDir);
			// mkdir creates only the last directory level, and its result is ignored.
			fileCacheDir.mkdir();
			fileDir += imageFile.getName();
			// Only ".pdf" and ".PDF" take the PDF branch; any other case mix goes down the image
			// route.
			if (imageFile.getName().endsWith(".pdf") || imageFile.getName().endsWith(".PDF")){
				newSnapshotBean.setImagePath(imageFile.getAbsolutePath());
			}
			else{
				File destinationFile = new File(fileDir);
				// A failed copy or image read is printed and the import continues with whatever
				// was set.
				try {					
					destinationFile.createNewFile();
					FileStore.copyFile(imageFile, destinationFile);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				try {					
					newSnapshotBean.setBaseImage(ImageIO.read(imageFile));
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				newSnapshotBean.setImagePath(fileDir);
			}
			
			String title = "";
			newSnapshotBean.setTitle(title);					
			
		
			if (!imageFile.getName().endsWith(".pdf") && !imageFile.getName().endsWith(".PDF")){
				// Opens the external-image editor on the new bean; the dialog is also given this
				// chooser.
				imageDialog = new SnapshotEditDialog(null,SnapshotEditDialog.MODE_EXTERNAL,newSnapshotBean.getTitle());
				imageDialog.setHeaderText("External Image");					
				imageDialog.setSnapshot(newSnapshotBean, true);
				imageDialog.setOwnerChooser(this);
								
				imageDialog.setVisible(true);
				imageDialog.setEditMode(true);
								
				// The background step does nothing; runInAwt shows the dialog in the main frame's
				// glass pane.
				BackgroundTask task = new BackgroundTask() {
					@Override
					protected void runInBackground() throws RuntimeException {
					}
					
					@Override
					protected void runInAwt() throws RuntimeException {
						Component pane = FastCatController.getMainFrame().getGlassPane();
						showInGlassPane(pane);
						
					}
				};
				task.execute();
			}
			else{
				Date date = new Date();
				// The default name is the import time formatted as
				// year-month-day@hour:minute:second.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd@HH:mm:ss");
				String dateString = sdf.format(date);
				
				String defaultName = "ExternalFile - " + dateString;
				
				Component currentPane = FastCatController.getMainFrame().getGlassPane();
				InputDialog input = WidgetFactory.showInputDialog("Please specify a name for this Attachment:", "Specify Name", 2, currentPane, defaultName);
				
				// show the dialog and retrieve the name - abort if no name entered
				String name = input.getInputValue();
				// Option 2, a missing name or a blank name aborts after restoring the glass pane;
				// nothing is added.
				if(input.getSelectedOption() == 2 || name == null || name.trim().length() == 0){
					FastCatController.getMainFrame().setGlassPane(currentPane);
					this.revalidate();
					FastCatController.getMainFrame().getGlassPane().setVisible(true);
					return;
				} else {
					newSnapshotBean.setTitle(name);
				}
				
				// Gives the PDF snapshot empty vectors and text under the current user and stamps
				// it with the current time.
				newSnapshotBean.setSnapshotVectorsAndText("", "", UserSession.getCurrentUserName());
				long documentTimestamp = System.currentTimeMillis();
				newSnapshotBean.setDate_created(new Date(documentTimestamp));
				
				// Appends the item as selected, then restores and reshows the frame's earlier
				// glass pane.
				addSnapshot(newSnapshotBean);
				FastCatController.getMainFrame().setGlassPane(currentPane);
				this.revalidate();
				FastCatController.getMainFrame().getGlassPane().setVisible(true);
			}
			break;
		}
	}
	
	protected void showInGlassPane(Component oldPane)
	{
			GlassPanel pane = new GlassPanel(oldPane); // panel to block stuff
			imageDialog.setGlassPanel(pane);
			// The dialog is 70% of the screen in each dimension, truncated; for example, 1920 by
			// 1080 gives 1344 by 756.
			Dimension dimension = new Dimension(new Double(ScreenUtils.getScreenSize().width * 0.7).intValue(), 
												new Double(ScreenUtils.getScreenSize().height * 0.7).intValue());
			imageDialog.setDialogSize(dimension);

			// wrap the dialog to center it on the pane
			
			SnapshotEditDialog view = imageDialog;
			// GridBagLayout with a single CENTER constraint keeps the dialog centred at its set
			// size.
			pane.setLayout(new GridBagLayout());
			GridBagConstraints constraints = new GridBagConstraints();
			constraints.anchor = GridBagConstraints.CENTER;
			pane.add(view, constraints);
			pane.setOpaque(false);
			
			FastCatController.getMainFrame().setGlassPane(pane);
			imageDialog.revalidate();
			FastCatController.getMainFrame().getGlassPane().setVisible(true);
			
			// Execution waits here until the modal pane ends, so the restore lines below run after
			// the dialog closes.
			pane.showModal(); // show the modal pane and block glasspanel input
			
			FastCatController.getMainFrame().setGlassPane(oldPane);
			FastCatController.getMainFrame().getGlassPane().setVisible(true);
           
	}
	
	/**
	 * Appends an item labelled with the snapshot title and selects it. itemList must exist, so
	 * this works only after the attachment constructor.
	 */
	public void addSnapshot(FtSnapshotBean snapshotBean){
		ChooserItem item = new ChooserItem(snapshotBean, snapshotBean.getTitle(), this.singleSelect);
		item.addPropertyChangeListener(this);
		itemList.add(item);
		// Rebuilds items from itemList, so items matches insertion order and includes the new
		// item.
		items = new ChooserItem[itemList.size()];		
		int index = 0;
		for(ChooserItem i:itemList){
			items[index++] = i;
		}
		
		TableLayoutConstraints constraints = new TableLayoutConstraints();		
		
		constraints.col1 = 0;
		constraints.col2 = 0;
		// A PREFERRED row is inserted just above the trailing FILL row. For example, three items
		// with rows P, P, P, FILL become P, P, P, P, FILL, and the new item goes in row 3.
		constraints.row1 = itemList.size()-1;
		constraints.row2 = itemList.size()-1;
		constraints.hAlign = TableLayoutConstraints.FULL;
		constraints.vAlign = TableLayoutConstraints.FULL;
		((TableLayout) itemsPanel.getLayout()).insertRow(itemList.size()-1, TableLayout.PREFERRED);
		itemsPanel.add(item, constraints);
		// The toggle comes after the item is added and listened to, so any "selected" change it
		// raises reaches propertyChange.
		item.toggleSelection();
		itemsPanel.revalidate();
		itemsPanel.repaint();
	}
	
	/**
	 * Counts itemList, which exists only in the attachment constructor's mode.
	 */
	public int getItemCount(){
		return itemList.size();
	}
}
