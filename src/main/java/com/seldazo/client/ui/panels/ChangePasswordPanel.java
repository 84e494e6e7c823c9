/*
 * Builds a first-login change-password screen with two masked fields, a Save button and an
 * on-screen keyboard that a clickable arrow strip shows or hides. Keyboard buttons do not send
 * Swing key events. Instead they rebuild the text of whichever password field last gained focus
 * (tracked in focusedField), inserting or deleting at that field's caret. Key labels and the
 * characters they type come from the KeyDefinition table that KeyLayoutLoader fills, and each
 * keyboard button's position and size is read as a number from UIResources. Most widgets sit in
 * static fields created lazily once. Saving checks the two entries, stores the password through
 * FtUserService, sends the user record to the server and, on success, asks FastCatController to
 * show the login screen.
 */
package com.seldazo.client.ui.panels;

import com.seldazo.client.controller.ClientAction;
import com.seldazo.client.controller.FastCatController;
import com.seldazo.client.focus.FocusOrderPolicy;
import com.seldazo.client.ui.widgets.WidgetFactory;
import com.seldazo.client.ui.widgets.keyboard.KeyDefinition;
import com.seldazo.client.ui.widgets.keyboard.KeyLayoutLoader;
import com.seldazo.common.drawing.FtUserService;
import com.seldazo.common.beans.persist.FtUserBean;
import com.seldazo.common.beans.request.RequestFtUserBean;
import com.seldazo.common.net.client.ServerConnector;
import com.seldazo.common.ui.widgets.BaseContentPanel;
import com.seldazo.resources.i18n.UIResources;
import com.seldazo.resources.images.ImageManager;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;

import org.apache.log4j.Logger;

/**
 * The userName given at construction is the account whose password savePassword changes, and it is
 * the name handed to the login screen afterwards.
 */
public class ChangePasswordPanel extends BaseContentPanel {
	/**
	 * Receives the info message written after a password is committed and the error from a failed
	 * keyboard show or a failed upload response.
	 */
	private static Logger logger = Logger.getLogger(ChangePasswordPanel.class);

	/**
	 * The Save button uses this 120x30 size as its minimum, preferred and maximum, so the
	 * surrounding layouts cannot stretch or shrink it.
	 */
	private static final Dimension BUTTON_SIZE = new Dimension(120, 30);
	/**
	 * Bold 14-point font for letter keys and ENTER; BACKSPACE derives a 12-point copy so its
	 * longer label fits.
	 */
	private static final Font KEY_FONT = new Font("Arial", Font.BOLD, 14);
	/**
	 * The keyboard panel uses a null layout and so reports no natural size; this fixed 640x190 is
	 * set as its minimum, preferred and maximum so the vertical BoxLayout reserves room for it.
	 */
	private static final Dimension PANEL_SIZE = new Dimension(640, 190);

	/**
	 * Name under which keyboardPanel is registered in cardPanel; it is the only card added, so
	 * showing it by name is the only switch the card layout makes.
	 */
	public static final String KEYBOARD_CARD = "keyboard";

	/**
	 * Replaced with a fresh panel on every getMainContentPanel call; showKeyboard and hideKeyboard
	 * always act on the most recently built one.
	 */
	private static JPanel contentPanel = null;
	/**
	 * Built once by buildKeyboardPanel; its non-null guard means later screens reuse the same
	 * panel and the same key buttons.
	 */
	private static JPanel keyboardPanel = null;
	/**
	 * Holds the keyboard card but is not part of contentPanel until showKeyboard appends it.
	 */
	private static JPanel cardPanel = null;
	/**
	 * Created lazily by getNewPasswordField and then kept for the life of the class, so every
	 * build of the screen shows the same field object.
	 */
	private static JPasswordField newPasswordField;
	/**
	 * Same lazy, static life as newPasswordField, created by getConfirmPasswordField.
	 */
	private static JPasswordField confirmPasswordField;
	/**
	 * Recreated by each createSaveButtonPanel call; the focus order built in getMainContentPanel
	 * picks up whichever button was just made.
	 */
	private static JButton savePasswordButton;

	/**
	 * Traversal policy over the three focus stops, installed on contentPanel so Tab moves new
	 * password, confirm password, Save in that order.
	 */
	private FocusOrderPolicy focusPolicy;

	/**
	 * Account whose password is changed; resetForUser replaces it only when passed a non-null
	 * name.
	 */
	private String userName = null;

	/**
	 * Value of focusedField before either password field has gained focus; keyboard input is
	 * dropped while it holds.
	 */
	private static final int FOCUS_NONE = -1;
	/**
	 * Marks the new-password field as the target of keyboard buttons.
	 */
	private static final int FOCUS_NEW_PASSWORD = 0;
	/**
	 * Marks the confirm-password field as the target of keyboard buttons.
	 */
	private static final int FOCUS_CONFIRM_PASSWORD = 1;

	/**
	 * Starts true, which matches the upper-case labels each key is created with; toggleCase flips
	 * it, and insertKey and the refresh methods read it to pick upper or lower text.
	 */
	private static Boolean upperCase = true;

	/**
	 * Set by the fields' focus listeners and never reset on focus loss, so it keeps naming the
	 * last field touched while the user clicks keyboard buttons.
	 */
	private int focusedField = FOCUS_NONE;
	/**
	 * Copy of the new-password text, refreshed after each keyboard edit and emptied by
	 * resetForUser; savePassword reads the field itself, not this copy.
	 */
	private String newPassword;
	/**
	 * Copy of the confirm-password text kept the same way as newPassword.
	 */
	private String confirmPassword;
	/**
	 * Assigned in getMainContentPanel; isKeyboardToggled and updateKeyboardCard read it, so both
	 * depend on the screen having been built.
	 */
	private static ArrowToggle keyboardToggle;

	/**
	 * Equals the point size of KEY_FONT.
	 */
	public static final int KEY_FONT_SIZE = 14;
	/**
	 * Maps keys such as "B0101char" (row then column, two digits each) to the upper and lower text
	 * of a key; reloaded from KeyLayoutLoader at the start of every getMainContentPanel call.
	 */
	public static Hashtable<String, KeyDefinition> keyCharacters = new Hashtable<String, KeyDefinition>();

	/**
	 * Letter keys are named keyRRCCButton by row and column: row 1 runs 01 to 12, row 2 to 13, row
	 * 3 to 12 and row 4 to 10; each is created once by its getKeyRRCCButton method.
	 */
	private static JButton key0101Button = null;
	private static JButton key0102Button = null;
	private static JButton key0103Button = null;
	private static JButton key0104Button = null;
	private static JButton key0105Button = null;
	private static JButton key0106Button = null;
	private static JButton key0107Button = null;
	private static JButton key0108Button = null;
	private static JButton key0109Button = null;
	private static JButton key0110Button = null;
	private static JButton key0111Button = null;
	private static JButton key0112Button = null;
	private static JButton key0201Button = null;
	private static JButton key0202Button = null;
	private static JButton key0203Button = null;
	private static JButton key0204Button = null;
	private static JButton key0205Button = null;
	private static JButton key0206Button = null;
	private static JButton key0207Button = null;
	private static JButton key0208Button = null;
	private static JButton key0209Button = null;
	private static JButton key0210Button = null;
	private static JButton key0211Button = null;
	private static JButton key0212Button = null;
	private static JButton key0213Button = null;
	private static JButton key0301Button = null;
	private static JButton key0302Button = null;
	private static JButton key0303Button = null;
	private static JButton key0304Button = null;
	private static JButton key0305Button = null;
	private static JButton key0306Button = null;
	private static JButton key0307Button = null;
	private static JButton key0308Button = null;
	private static JButton key0309Button = null;
	private static JButton key0310Button = null;
	private static JButton key0311Button = null;
	private static JButton key0312Button = null;
	private static JButton key0401Button = null;
	private static JButton key0402Button = null;
	private static JButton key0403Button = null;
	private static JButton key0404Button = null;
	private static JButton key0405Button = null;
	private static JButton key0406Button = null;
	private static JButton key0407Button = null;
	private static JButton key0408Button = null;
	private static JButton key0409Button = null;
	private static JButton key0410Button = null;
	/**
	 * Special keys, each built once by its own getter with positions from UIResources.
	 */
	private static JButton spaceButton = null;
	private static JButton capsLockButton = null;
	private static JButton directionButton = null;
	private static JButton backspaceButton = null;
	private static JButton enterButton = null;

	/**
	 * Only stores the account name; no widgets exist until getMainContentPanel runs.
	 */
	public ChangePasswordPanel(String userName) {
		this.userName = userName;
	}

	/**
	 * Flips the case flag and relabels the letter keys, so the label on each key always shows what
	 * the next press of it will type.
	 */
	public void toggleCase() {

		// Plain flip of the shared flag: true becomes false and false becomes true.
		if (upperCase) {
			upperCase = false;
		} else {
			upperCase = true;
		}

		// Each refresh dereferences its key button, so this relabelling needs the keyboard to be
		// built; the caps-lock button that calls toggleCase is only created inside
		// buildKeyboardPanel, which keeps that order.
		refreshKey0101Text();
		refreshKey0102Text();
		refreshKey0103Text();
		refreshKey0104Text();
		refreshKey0105Text();
		refreshKey0106Text();
		refreshKey0107Text();
		refreshKey0108Text();
		refreshKey0109Text();
		refreshKey0110Text();
		refreshKey0111Text();
		refreshKey0112Text();
		refreshKey0201Text();
		refreshKey0202Text();
		refreshKey0203Text();
		refreshKey0204Text();
		refreshKey0205Text();
		refreshKey0206Text();
		refreshKey0207Text();
		refreshKey0208Text();
		refreshKey0209Text();
		refreshKey0210Text();
		refreshKey0211Text();
		refreshKey0212Text();
		refreshKey0213Text();
		refreshKey0301Text();
		refreshKey0302Text();
		refreshKey0303Text();
		refreshKey0304Text();
		refreshKey0305Text();
		refreshKey0306Text();
		refreshKey0307Text();
		refreshKey0308Text();
		refreshKey0309Text();
		refreshKey0310Text();
		refreshKey0311Text();
		refreshKey0401Text();
		refreshKey0402Text();
		refreshKey0403Text();
		refreshKey0404Text();
		refreshKey0405Text();
		refreshKey0406Text();
		refreshKey0407Text();
		refreshKey0408Text();
		refreshKey0409Text();
		refreshKey0410Text();

	}

	/**
	 * Static view of the arrow strip's state; keyboardToggle is null until getMainContentPanel has
	 * run, so calling this earlier throws a NullPointerException.
	 */
	public static boolean isKeyboardToggled() {
		return keyboardToggle.isPressed();
	}

	/**
	 * Builds the whole screen top to bottom in a vertical BoxLayout: instructions, new-password
	 * label and field, confirm label and field, Save button, arrow strip, and finally the hidden
	 * keyboard card and focus policy.
	 */
	protected JPanel getMainContentPanel() {
		// Must come before buildKeyboardPanel, because every key getter looks its definition up in
		// keyCharacters and would fail on a missing entry.
		keyCharacters = KeyLayoutLoader.loadKeyDefinitions();
		contentPanel = new JPanel();
		contentPanel.setOpaque(false);
		// Y_AXIS stacks children in the order they are added below, so the add order is the
		// on-screen order.
		BoxLayout boxLayout = new BoxLayout(contentPanel, BoxLayout.Y_AXIS);
		contentPanel.setLayout(boxLayout);

		// The instructions state the same 5-character and one-digit rules that savePassword
		// enforces.
		JTextArea instructionsLabel = WidgetFactory
				.createTextArea("You have logged into SELDAZO for the first time, so please enter a new password.\n\nPasswords must be at least 5 characters long and contain at least one number.");
		instructionsLabel.setFont(new Font("Arial", Font.BOLD, 15));
		instructionsLabel.setBorder(BorderFactory.createEmptyBorder());

		// Wrapping the text area in a right-aligned FlowLayout row keeps it from being stretched
		// by the BoxLayout.
		JPanel textPane = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		textPane.add(instructionsLabel);
		textPane.setOpaque(false);
		// Pinning minimum, preferred and maximum to 700x70 gives the two-paragraph text a fixed
		// block regardless of the parent's width.
		instructionsLabel.setMaximumSize(new Dimension(700, 70));
		instructionsLabel.setPreferredSize(new Dimension(700, 70));
		instructionsLabel.setMinimumSize(new Dimension(700, 70));

		// 15-pixel gap above the instructions.
		contentPanel.add(Box.createRigidArea(new Dimension(0, 15)));
		contentPanel.add(textPane);

		// The label row is pinned to 370x25 so BoxLayout does not give it extra height.
		JPanel newPasswordPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		newPasswordPanel.setOpaque(false);
		newPasswordPanel.setMinimumSize(new Dimension(370, 25));
		newPasswordPanel.setPreferredSize(new Dimension(370, 25));
		newPasswordPanel.setMaximumSize(new Dimension(370, 25));
		// The label asks for 450 pixels inside its 370-pixel FlowLayout row.
		JLabel newPasswordLabel = new JLabel("New Password:");
		newPasswordLabel.setHorizontalAlignment(JLabel.LEFT);
		newPasswordLabel.setFont(new Font("Arial", Font.BOLD, 16));
		newPasswordPanel.add(newPasswordLabel);
		newPasswordLabel.setMinimumSize(new Dimension(450, 25));
		newPasswordLabel.setPreferredSize(new Dimension(450, 25));
		newPasswordLabel.setMaximumSize(new Dimension(450, 25));

		// Label row first, then the field, so the label sits directly above its input.
		contentPanel.add(newPasswordPanel);
		// The field is created on the first call only; on a rebuild the same static field is added
		// to the new contentPanel, and Swing moves it out of any earlier parent.
		contentPanel.add(getNewPasswordField());

		// 20-pixel gap between the two password groups.
		contentPanel.add(Box.createRigidArea(new Dimension(0, 20)));

		// Same font, alignment and pinned 450x25 size as the new-password label so the two groups
		// look alike.
		JLabel confirmPasswordLabel = new JLabel("Confirm Password:");
		confirmPasswordLabel.setFont(new Font("Arial", Font.BOLD, 16));
		confirmPasswordLabel.setHorizontalAlignment(JLabel.LEFT);
		confirmPasswordLabel.setMinimumSize(new Dimension(450, 25));
		confirmPasswordLabel.setPreferredSize(new Dimension(450, 25));
		confirmPasswordLabel.setMaximumSize(new Dimension(450, 25));

		// Row holding the confirm label, left-aligned like the new-password row.
		JPanel confirmPassworPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		confirmPassworPanel.setOpaque(false);
		confirmPassworPanel.setMinimumSize(new Dimension(370, 25));
		confirmPassworPanel.setPreferredSize(new Dimension(3760, 25));
		confirmPassworPanel.setMaximumSize(new Dimension(370, 25));

		confirmPassworPanel.add(confirmPasswordLabel);
		contentPanel.add(confirmPassworPanel);

		// Lazily created like the new-password field and reused on rebuilds.
		contentPanel.add(getConfirmPasswordField());

		// 20-pixel gap before the Save row.
		contentPanel.add(Box.createRigidArea(new Dimension(0, 20)));

		// A new Save button is made here on each build and stored in savePasswordButton before the
		// focus order below reads it.
		contentPanel.add(createSaveButtonPanel());

		// The inner-class instance is created first and stored afterwards, so while its
		// constructor runs setPressed, keyboardToggle still holds the previous value (null on the
		// very first build) and updateKeyboardCard's guard applies.
		keyboardToggle = ChangePasswordPanel.this.new ArrowToggle();
		// The strip sits under the Save row; showKeyboard later appends the keyboard card below
		// it.
		contentPanel.add(keyboardToggle);

		// Does nothing after the first build, so the same key buttons and their listeners are
		// reused.
		buildKeyboardPanel();

		// CardLayout wrapper around the keyboard; it is not added to contentPanel here, which
		// keeps the keyboard hidden until the strip is toggled.
		cardPanel = new JPanel(new CardLayout());
		cardPanel.setOpaque(false);
		// The cast is valid because the panel was just constructed with a CardLayout.
		CardLayout cardPanelLayout = (CardLayout) cardPanel.getLayout();
		JPanel dummyCard = new JPanel();
		dummyCard.setOpaque(false);
		cardPanel.add(keyboardPanel, KEYBOARD_CARD);

		// Selects the only card so the keyboard is what the wrapper displays whenever it is
		// attached.
		cardPanelLayout.show(cardPanel, KEYBOARD_CARD);

		// Raw Vector in focus order: new password, confirm password, then Save.
		Vector focusOrder = new Vector(3);
		focusOrder.add(newPasswordField);
		focusOrder.add(confirmPasswordField);
		focusOrder.add(savePasswordButton);

		// The policy is built from exactly these three components; keyboard buttons are not in it,
		// so Tab never lands on a key.
		focusPolicy = new FocusOrderPolicy(focusOrder);

		contentPanel.setFocusTraversalPolicy(focusPolicy);
		// Making contentPanel a focus cycle root keeps Tab and Shift-Tab cycling inside these
		// three stops.
		contentPanel.setFocusCycleRoot(true);
		contentPanel.setFocusTraversalPolicyProvider(true);

		return contentPanel;
	}

	/**
	 * Fixed heading text for this screen.
	 */
	protected String getTitle() {
		return "Change Password";
	}

	/**
	 * Lazily builds the new-password field at a pinned 360x25 with a 16-point bold font; later
	 * calls return the same field.
	 */
	private JPasswordField getNewPasswordField() {
		if (newPasswordField == null) {
			newPasswordField = new JPasswordField();
			newPasswordField.setMinimumSize(new Dimension(360, 25));
			newPasswordField.setPreferredSize(new Dimension(360, 25));
			newPasswordField.setMaximumSize(new Dimension(360, 25));
			newPasswordField.setFont(new Font("Arial", Font.BOLD, 16));
			newPasswordField.setEditable(true);
			// The listener is attached only when the field is created, so it updates focusedField
			// on the instance that first built the field.
			newPasswordField.addFocusListener(new FocusListener() {
				public void focusGained(FocusEvent focusEvent) {
					// From now on keyboard presses edit this field.
					focusedField = FOCUS_NEW_PASSWORD;
				}

				// Left empty on purpose in effect: clicking a keyboard button takes focus from the
				// field, and keeping focusedField unchanged lets that click still edit the field.
				public void focusLost(FocusEvent focusEvent) {
				}
			});
		}

		return newPasswordField;
	}

	/**
	 * Builds the confirm field the same way as getNewPasswordField and returns the cached field
	 * afterwards.
	 */
	private JPasswordField getConfirmPasswordField() {
		if (confirmPasswordField == null) {
			confirmPasswordField = new JPasswordField();
			confirmPasswordField.setMinimumSize(new Dimension(360, 25));
			confirmPasswordField.setPreferredSize(new Dimension(360, 25));
			confirmPasswordField.setMaximumSize(new Dimension(360, 25));
			confirmPasswordField.setFont(new Font("Arial", Font.BOLD, 16));
			confirmPasswordField.setEditable(true);
			confirmPasswordField.addFocusListener(new FocusListener() {
				public void focusGained(FocusEvent focusEvent) {
					// Redirects keyboard presses to the confirm field.
					focusedField = FOCUS_CONFIRM_PASSWORD;
				}

				// Empty for the same reason as the new-password listener: the target must survive
				// focus moving to a key.
				public void focusLost(FocusEvent focusEvent) {
				}
			});
		}

		return confirmPasswordField;
	}

	/**
	 * Creates the space bar once; with the keyboard panel's null layout the explicit setSize and
	 * setLocation are what place it, and a missing or non-numeric resource makes Integer.valueOf
	 * throw NumberFormatException.
	 */
	private JButton getSpaceButton() {

		if (spaceButton == null) {
			// Shares the ButtonLine6 y position with caps lock, which puts both on the bottom row.
			Integer buttonLineSpace = Integer.valueOf(UIResources
					.getString("ButtonLine6"));
			Integer spaceButtonStart = Integer
					.valueOf(UIResources.getString("SpaceButtonStart"));
			Integer buttonSizeX = Integer.valueOf(UIResources
					.getString("SpaceButtonSizeX"));
			Integer buttonSizeY = Integer.valueOf(UIResources
					.getString("SpaceButtonSizeY"));
			spaceButton = new JButton();
			spaceButton.setSize(new Dimension(buttonSizeX.intValue(),
					buttonSizeY.intValue()));
			spaceButton.setLocation(new Point(spaceButtonStart.intValue(),
					buttonLineSpace.intValue()));
			spaceButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Inserts a plain space through insertText, so the caps state does not affect
					// it.
					insertText(" ");
				}
			});

		}
		return spaceButton;
	}

	/**
	 * Creates the caps-lock key once, with the caps_lock.gif icon instead of a text label, on the
	 * same line as the space bar.
	 */
	private JButton getCapsLockButton() {

		if (capsLockButton == null) {
			Integer buttonLineCaps = Integer.valueOf(UIResources
					.getString("ButtonLine6"));
			Integer capsLockButtonStart = Integer.valueOf(UIResources
					.getString("CapsLockButtonStart"));
			Integer buttonCapsSizeX = Integer.valueOf(UIResources
					.getString("CapsLockButtonSizeX"));
			Integer buttonCapsSizeY = Integer.valueOf(UIResources
					.getString("CapsLockButtonSizeY"));

			ImageIcon capsLockImage = ImageManager.loadImageIcon("caps_lock.gif");
			capsLockButton = new JButton(capsLockImage);
			capsLockButton.setSize(new Dimension(buttonCapsSizeX.intValue(),
					buttonCapsSizeY.intValue()));
			capsLockButton.setLocation(new Point(capsLockButtonStart
					.intValue(), buttonLineCaps.intValue()));
			capsLockButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Flips case for the whole keyboard rather than for a single keystroke.
					toggleCase();
				}
			});

		}

		return capsLockButton;
	}

	/**
	 * Creates a key that switches each password field between left-to-right and right-to-left
	 * orientation, placed from the TO... resource entries.
	 */
	private JButton getDirectionButton() {

		if (directionButton == null) {
			Integer buttonLineTo = Integer.valueOf(UIResources
					.getString("ButtonLineTO"));
			Integer directionButtonStart = Integer.valueOf(UIResources
					.getString("TOButtonStart"));
			Integer directBttnSizeX = Integer.valueOf(UIResources
					.getString("TOButtonSizeX"));
			Integer directBttnSizeY = Integer.valueOf(UIResources
					.getString("TOButtonSizeY"));

			ImageIcon leftRightImage = ImageManager.loadImageIcon("left_right.gif");
			directionButton = new JButton(leftRightImage);
			directionButton.setSize(new Dimension(directBttnSizeX.intValue(),
					directBttnSizeY.intValue()));
			directionButton.setLocation(new Point(directionButtonStart
					.intValue(), buttonLineTo.intValue()));
			directionButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Each field is flipped from its own current orientation, so if the two ever
					// differed, one click would swap both rather than align them.
					if (newPasswordField.getComponentOrientation().isLeftToRight()) {
						newPasswordField
								.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
					} else {
						newPasswordField
								.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
					}
					if (confirmPasswordField.getComponentOrientation().isLeftToRight()) {
						confirmPasswordField
								.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
					} else {
						confirmPasswordField
								.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
					}
				}
			});

		}

		return directionButton;
	}

	/**
	 * Creates a key that deletes the character just before the caret in the target field, sized
	 * from ButtonBackSizeX and ButtonSizeY.
	 */
	private JButton getBackspaceButton() {

		if (backspaceButton == null) {
			Integer buttonLineBack = Integer.valueOf(UIResources.getString("ButtonLineBack"));
			Integer backButtonStart = Integer.valueOf(UIResources.getString("BackButtonStart"));
			Integer buttonBackSizeX = Integer.valueOf(UIResources.getString("ButtonBackSizeX"));
			Integer buttonSizeY = Integer.valueOf(UIResources.getString("ButtonSizeY"));

			backspaceButton = new JButton("BACKSPACE");
			backspaceButton.setMargin(new Insets(0, 0, 0, 0));
			// Uses a 12-point copy of KEY_FONT so the nine-letter label fits.
			backspaceButton.setFont(KEY_FONT.deriveFont(12f));
			backspaceButton.setSize(new Dimension(buttonBackSizeX.intValue(), buttonSizeY
					.intValue()));
			backspaceButton.setLocation(new Point(backButtonStart.intValue(), buttonLineBack
					.intValue()));
			backspaceButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// A fresh buffer for the rebuilt text; each branch below fills it from the
					// focused field.
					StringBuffer newString = new StringBuffer();
					if (focusedField == FOCUS_NEW_PASSWORD) {
						int currentCaretPos = newPasswordField.getCaretPosition();
						// Reads the current text before changing it, so the caret position and the
						// string describe the same state.
						char[] current = newPasswordField.getPassword();
						newPassword = String.valueOf(current);
						// When the caret is at 0, including an empty field, substring(0, -1)
						// throws StringIndexOutOfBoundsException; the empty catch then leaves the
						// text unchanged and the caret goes to 0.
						try {
							// Caret at the end drops the last character, for example "abc12"
							// becomes "abc1".
							if (currentCaretPos == newPassword.length()) {
								newString.append(newPassword.substring(0, newPassword.length() - 1));
							} else {
								// Caret in the middle removes the character to its left: "abc12"
								// with caret 2 gives "a" + "c12" = "ac12".
								String firstHalf = newPassword.substring(0, currentCaretPos - 1);
								String secondHalf = newPassword.substring(currentCaretPos,
										newPassword.length());
								newString.append(firstHalf);
								newString.append(secondHalf);
							}
							newPasswordField.setText(newString.toString());
						} catch (Exception ex) {
						}
						// REPOSITION THE CARET
						if (currentCaretPos > 0) {
							// The caret moves back by one, to where the removed character was (2
							// becomes 1 in the example above); it was at least 1 here, so the
							// result is a valid position in the shorter text.
							newPasswordField.setCaretPosition(currentCaretPos - 1);
						} else {
							newPasswordField.setCaretPosition(0);
						}
						// The button click took focus away, so it is handed back to the field
						// being edited.
						newPasswordField.requestFocusInWindow();
					} else if (focusedField == FOCUS_CONFIRM_PASSWORD) {
						// Same deletion rules as the new-password branch, applied to the confirm
						// field.
						int currentCaretPos = confirmPasswordField.getCaretPosition();
						char[] current = confirmPasswordField.getPassword();
						confirmPassword = String.valueOf(current);
						try {
							if (currentCaretPos == confirmPassword.length()) {
								newString.append(confirmPassword.substring(0, confirmPassword
										.length() - 1));
							} else {
								String firstHalf = confirmPassword.substring(0,
										currentCaretPos - 1);
								String secondHalf = confirmPassword.substring(currentCaretPos,
										confirmPassword.length());
								newString.append(firstHalf);
								newString.append(secondHalf);
							}
							confirmPasswordField.setText(newString.toString());
						} catch (Exception ex) {
						}
						// Same caret rule: one step left, or 0 if the caret was already at the
						// start.
						if (currentCaretPos > 0) {
							confirmPasswordField.setCaretPosition(currentCaretPos - 1);
						} else {
							confirmPasswordField.setCaretPosition(0);
						}
						confirmPasswordField.requestFocusInWindow();
					}
				}
			});

		}
		return backspaceButton;
	}

	/**
	 * Creates an ENTER key that runs the same savePassword as the Save button, placed from
	 * ButtonLineEnter and EnterButtonStart with width ButtonLgSizeX.
	 */
	private JButton getEnterButton() {

		if (enterButton == null) {
			Integer buttonLineEnter = Integer.valueOf(UIResources.getString("ButtonLineEnter"));
			Integer enterButtonStart = Integer.valueOf(UIResources.getString("EnterButtonStart"));
			Integer buttonEnterSizeX = Integer.valueOf(UIResources.getString("ButtonLgSizeX"));
			Integer buttonSizeY = Integer.valueOf(UIResources.getString("ButtonSizeY"));

			enterButton = new JButton("ENTER");
			enterButton.setFont(KEY_FONT);
			enterButton.setSize(new Dimension(buttonEnterSizeX.intValue(), buttonSizeY.intValue()));
			enterButton.setLocation(new Point(enterButtonStart.intValue(), buttonLineEnter
					.intValue()));
			enterButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					savePassword();
				}
			});

		}
		return enterButton;
	}

	/**
	 * Adds every keyboard button to a null-layout panel once; each button's bounds come from its
	 * own getter, so the add order sets only the child order, not where a key appears.
	 */
	private void buildKeyboardPanel() {
		if (keyboardPanel == null) {
			keyboardPanel = new JPanel();
			// Null layout means the bounds set in each getter are used as is and nothing is
			// rearranged on resize.
			keyboardPanel.setLayout(null);
			keyboardPanel.setOpaque(false);

			// Without a layout manager the panel has no computed size, so the fixed PANEL_SIZE
			// supplies it to the BoxLayout parent.
			keyboardPanel.setPreferredSize(PANEL_SIZE); // Keyboard size
			keyboardPanel.setMinimumSize(PANEL_SIZE); // Keyboard size
			keyboardPanel.setMaximumSize(PANEL_SIZE); // Keyboard size

			// first row
			keyboardPanel.add(getKey0101Button(), null);
			keyboardPanel.add(getKey0102Button(), null);
			keyboardPanel.add(getKey0103Button(), null);
			keyboardPanel.add(getKey0104Button(), null);
			keyboardPanel.add(getKey0105Button(), null);
			keyboardPanel.add(getKey0106Button(), null);
			keyboardPanel.add(getKey0107Button(), null);
			keyboardPanel.add(getKey0108Button(), null);
			keyboardPanel.add(getKey0109Button(), null);
			keyboardPanel.add(getKey0110Button(), null);
			keyboardPanel.add(getKey0111Button(), null);
			keyboardPanel.add(getKey0112Button(), null);
			// BACKSPACE joins the first row, positioned by ButtonLineBack.
			keyboardPanel.add(getBackspaceButton(), null);

			// second row
			keyboardPanel.add(getKey0201Button(), null);
			keyboardPanel.add(getKey0202Button(), null);
			keyboardPanel.add(getKey0203Button(), null);
			keyboardPanel.add(getKey0204Button(), null);
			keyboardPanel.add(getKey0205Button(), null);
			keyboardPanel.add(getKey0206Button(), null);
			keyboardPanel.add(getKey0207Button(), null);
			keyboardPanel.add(getKey0208Button(), null);
			keyboardPanel.add(getKey0209Button(), null);
			keyboardPanel.add(getKey0210Button(), null);
			keyboardPanel.add(getKey0211Button(), null);
			keyboardPanel.add(getKey0212Button(), null);
			keyboardPanel.add(getKey0213Button(), null);

			// third row
			keyboardPanel.add(getKey0301Button(), null);
			keyboardPanel.add(getKey0302Button(), null);
			keyboardPanel.add(getKey0303Button(), null);
			keyboardPanel.add(getKey0304Button(), null);
			keyboardPanel.add(getKey0305Button(), null);
			keyboardPanel.add(getKey0306Button(), null);
			keyboardPanel.add(getKey0307Button(), null);
			keyboardPanel.add(getKey0308Button(), null);
			keyboardPanel.add(getKey0309Button(), null);
			keyboardPanel.add(getKey0310Button(), null);
			keyboardPanel.add(getKey0311Button(), null);
			// ENTER joins the third row, positioned by ButtonLineEnter.
			keyboardPanel.add(getEnterButton(), null);

			// fourth row
			keyboardPanel.add(getKey0401Button(), null);
			keyboardPanel.add(getKey0402Button(), null);
			keyboardPanel.add(getKey0403Button(), null);
			keyboardPanel.add(getKey0404Button(), null);
			keyboardPanel.add(getKey0405Button(), null);
			keyboardPanel.add(getKey0406Button(), null);
			keyboardPanel.add(getKey0407Button(), null);
			keyboardPanel.add(getKey0408Button(), null);
			keyboardPanel.add(getKey0409Button(), null);
			keyboardPanel.add(getKey0410Button(), null);

			// sixth row
			keyboardPanel.add(getSpaceButton(), null);
			keyboardPanel.add(getCapsLockButton(), null);

		}
	}

	/**
	 * Makes the keyboard's presence match the arrow strip's state; it returns early while either
	 * the keyboard or the strip is not yet assigned, which is the case during the strip's first
	 * constructor run.
	 */
	private void updateKeyboardCard() {
		if (keyboardPanel == null || keyboardToggle == null)
			return;

		if (keyboardToggle.isPressed()) {
			showKeyboard();
		} else {
			hideKeyboard();
		}
	}

	/**
	 * Appends the keyboard card as the last child of contentPanel, under the arrow strip;
	 * Container.add first detaches a component from its current parent, so repeated shows do not
	 * duplicate it.
	 */
	public void showKeyboard() {
		try {
			contentPanel.add(cardPanel);
			// Revalidation makes the BoxLayout lay out again with the added card.
			contentPanel.revalidate();
		} catch (Exception ex) {
			// Any failure while attaching the card is logged and the screen stays as it was.
			logger.error("ERROR!!!", ex);
		}
	}

	/**
	 * Detaches the keyboard card from contentPanel and revalidates this panel; removing a
	 * component that is not a child of contentPanel has no effect.
	 */
	public void hideKeyboard() {
		contentPanel.remove(cardPanel);
		revalidate();
	}

	/**
	 * Moves focus to the new-password field, which in turn sets focusedField through its listener;
	 * the field must already have been built.
	 */
	public void focusNewPassword() {
		newPasswordField.requestFocusInWindow();
	}

	/**
	 * Inserts fixed text such as the space at the caret of the focused field and updates that
	 * field's text copy; with no field focused it does nothing.
	 */
	private void insertText(String keyText) {
		if (focusedField == FOCUS_NEW_PASSWORD) {
			// The caret is read before setText replaces the text, since it marks the insertion
			// point.
			int currentCaretPos = newPasswordField.getCaretPosition();
			newPasswordField.setText(buildTextWithInsert(keyText, currentCaretPos));
			newPassword = String.valueOf(newPasswordField.getPassword());
		} else if (focusedField == FOCUS_CONFIRM_PASSWORD) {
			int currentCaretPos = confirmPasswordField.getCaretPosition();
			confirmPasswordField.setText(buildTextWithInsert(keyText, currentCaretPos));
			confirmPassword = String.valueOf(confirmPasswordField.getPassword());
		}
		
	}

	// Returns the focused field's text with newText inserted at the given caret position.
	private String buildTextWithInsert(String newText, int currentCaretPos) {
		// Both callers run this only while focusedField names a field, so current is set before
		// the length checks below.
		String current = null;
		if (focusedField == FOCUS_NEW_PASSWORD) {
			current = String.valueOf(newPasswordField.getPassword());
		} else if (focusedField == FOCUS_CONFIRM_PASSWORD) {
			current = String.valueOf(confirmPasswordField.getPassword());
		}
		
		StringBuffer newString = new StringBuffer();
		// An empty field simply becomes the inserted text.
		if (current.length() == 0) {
			newString.append(newText);
		} else if (current.length() == 1) {
			if (currentCaretPos == 0) {
				newString.append(newText).append(current);
			} else {
				newString.append(current).append(newText);
			}
		} else {
			// Caret at the start prepends and at the end appends, for example "ab9" with caret 3
			// and "X" gives "ab9X".
			if (currentCaretPos == 0) {
				newString.append(newText).append(current);
			} else if (currentCaretPos == current.length()) {
				newString.append(current).append(newText);
			} else {
				// Caret in the middle splits the text, for example "ab9" with caret 1 and "X"
				// gives "a" + "X" + "b9" = "aXb9".
				newString.append(current.substring(0, currentCaretPos)).append(newText).append(
						current.substring(currentCaretPos, current.length()));
			}
		}
		return newString.toString();
	}

	/**
	 * Types one key into the focused field, choosing the definition's upper or lower text by
	 * upperCase, then updates that field's text copy.
	 */
	private void insertKey(KeyDefinition keyDef) {
		if (focusedField == FOCUS_NEW_PASSWORD) {
			int currentCaretPos = newPasswordField.getCaretPosition();
			// For example, if the definition's upper text is "Q" and its lower text is "q", this
			// inserts "Q" while caps is on and "q" after toggleCase.
			if (upperCase) {
				newPasswordField.setText(buildTextWithInsert(keyDef.getUpperText(), currentCaretPos));
			} else {
				newPasswordField.setText(buildTextWithInsert(keyDef.getLowerText(), currentCaretPos));
			}
			newPassword = String.valueOf(newPasswordField.getPassword());
		} else if (focusedField == FOCUS_CONFIRM_PASSWORD) {
			int currentCaretPos = confirmPasswordField.getCaretPosition();
			if (upperCase) {
				confirmPasswordField.setText(buildTextWithInsert(keyDef.getUpperText(), currentCaretPos));
			} else {
				confirmPasswordField.setText(buildTextWithInsert(keyDef.getLowerText(), currentCaretPos));
			}
			confirmPassword = String.valueOf(confirmPasswordField.getPassword());
		}
		
	}

	/**
	 * Row 1, key 1: looks up "B0101char" and places the button at x = Button01Start, y =
	 * ButtonLine1, sized ButtonSizeX by ButtonSizeY; a missing table entry makes getUpperText
	 * below throw a NullPointerException.
	 */
	private JButton getKey0101Button() {

		if (key0101Button == null) {
			// The definition is fetched once and captured by the listener, so later presses use
			// this object even if keyCharacters is reloaded.
			KeyDefinition keyDef = keyCharacters.get("B0101char");

			Integer button0101Start = Integer.valueOf(UIResources.getString("Button01Start"));
			Integer buttonLine = Integer.valueOf(UIResources.getString("ButtonLine1"));
			Integer buttonSizeX = Integer.valueOf(UIResources.getString("ButtonSizeX"));
			Integer buttonSizeY = Integer.valueOf(UIResources.getString("ButtonSizeY"));
			key0101Button = new JButton();
			// setBounds is what positions the key, because the keyboard panel has no layout
			// manager.
			key0101Button.setBounds(new Rectangle(button0101Start.intValue(), buttonLine
					.intValue(), buttonSizeX.intValue(), buttonSizeY.intValue()));
			// Zero margins leave the whole small button face for the label.
			Insets margin = new Insets(0, 0, 0, 0);
			key0101Button.setMargin(margin);
			// Starts with the upper text to match upperCase's initial true.
			key0101Button.setText(keyDef.getUpperText());
			key0101Button.setFont(KEY_FONT);
			key0101Button.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Delegates to insertKey, which decides the case at press time.
					insertKey(keyDef);
				}
			});
		}
		return key0101Button;
	}

	/**
	 * Sets key 0101's label to the upper or lower text of "B0101char" following upperCase; it
	 * looks the entry up again in the current table rather than using the captured definition.
	 */
	private void refreshKey0101Text() {
		String upperCaseText = keyCharacters.get("B0101char").getUpperText();
		String lowerCaseText = keyCharacters.get("B0101char").getLowerText();

		if (upperCase) {
			key0101Button.setText(upperCaseText);
		} else {
			key0101Button.setText(lowerCaseText);
		}

	}

	/**
	 * Row 1, key 2: "B0102char" at x = Button02Start on ButtonLine1, same size and behaviour as
	 * key 0101.
	 */
	private JButton getKey0102Button() {

		if (key0102Button == null) {
			KeyDefinition keyDef = keyCharacters.get("B0102char");

			Integer button0102Start = Integer.valueOf(UIResources.getString("Button02Start"));
			Integer buttonLine = Integer.valueOf(UIResources.getString("ButtonLine1"));
			Integer buttonSizeX = Integer.valueOf(UIResources.getString("ButtonSizeX"));
			Integer buttonSizeY = Integer.valueOf(UIResources.getString("ButtonSizeY"));
			key0102Button = new JButton();
			key0102Button.setBounds(new Rectangle(button0102Start.intValue(), buttonLine
					.intValue(), buttonSizeX.intValue(), buttonSizeY.intValue()));
			Insets margin = new Insets(0, 0, 0, 0);
			key0102Button.setMargin(margin);
			key0102Button.setText(keyDef.getUpperText());
			key0102Button.setFont(KEY_FONT);
			key0102Button.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					insertKey(keyDef);
				}
			});
		}
		return key0102Button;
	}

	/**
	 * Relabels key 0102 from "B0102char" for the current case.
	 */
	private void refreshKey0102Text() {
		String upperCaseText = keyCharacters.get("B0102char").getUpperText();
		String lowerCaseText = keyCharacters.get("B0102char").getLowerText();

		if (upperCase) {
			key0102Button.setText(upperCaseText);
		} else {
			key0102Button.setText(lowerCaseText);
		}

	}

	/**
	 * Row 1, key 3: "B0103char" placed at Button03Start on ButtonLine1.
	 */
	private JButton getKey0103Button() {

		if (key0103Button == null) {
			KeyDefinition keyDef = keyCharacters.get("B0103char");

			Integer button0103Start = Integer.valueOf(UIResources.getString("Button03Start"));
			Integer buttonLine = Integer.valueOf(UIResources.getString("ButtonLine1"));
			Integer buttonSizeX = Integer.valueOf(UIResources.getString("ButtonSizeX"));
			Integer buttonSizeY = Integer.valueOf(UIResources.getString("ButtonSizeY"));
			key0103Button = new JButton();
			key0103Button.setBounds(new Rectangle(button0103Start.intValue(), buttonLine
					.intValue(), buttonSizeX.intValue(), buttonSizeY.intValue()));
			Insets margin = new Insets(0, 0, 0, 0);
			key0103Button.setMargin(margin);
			key0103Button.setText(keyDef.getUpperText());
			key0103Button.setFont(KEY_FONT);
			key0103Button.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					insertKey(keyDef);
				}
			});
		}
		return key0103Button;
	}

	/**
	 * Relabels key 0103 from "B0103char" for the current case.
	 */
	private void refreshKey0103Text() {
		String upperCaseText = keyCharacters.get("B0103char").getUpperText();
		String lowerCaseText = keyCharacters.get("B0103char").getLowerText();

		if (upperCase) {
			key0103Button.setText(upperCaseText);
		} else {
			key0103Button.setText(lowerCaseText);
		}

	}

	/**
	 * Row 1, key 4: "B0104char" placed at Button04Start on ButtonLine1.
	 */
	private JButton getKey0104Button() {

		if (key0104Button == null) {
			KeyDefinition keyDef = keyCharacters.get("B0104char");

			Integer button0104Start = Integer.valueOf(UIResources.getString("Button04Start"));
			Integer buttonLine = Integer.valueOf(UIResources.getString("ButtonLine1"));
			Integer buttonSizeX = Integer.valueOf(UIResources.getString("ButtonSizeX"));
			Integer buttonSizeY = Integer.valueOf(UIResources.getString("ButtonSizeY"));
			key0104Button = new JButton();
			key0104Button.setBounds(new Rectangle(button0104Start.intValue(), buttonLine
					.intValue(), buttonSizeX.intValue(), buttonSizeY.intValue()));
			Insets margin = new Insets(0, 0, 0, 0);
			key0104Button.setMargin(margin);
			key0104Button.setText(keyDef.getUpperText());
			key0104Button.setFont(KEY_FONT);
			key0104Button.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					insertKey(keyDef);
				}
			});
		}
		return key0104Button;
	}

	/**
	 * Relabels key 0104 from "B0104char" for the current case.
	 */
	private void refreshKey0104Text() {
		String upperCaseText = keyCharacters.get("B0104char").getUpperText();
		String lowerCaseText = keyCharacters.get("B0104char").getLowerText();

		if (upperCase) {
			key0104Button.setText(upperCaseText);
		} else {
			key0104Button.setText(lowerCaseText);
		}

	}

	/**
	 * Row 1, key 5: "B0105char" placed at Button05Start on ButtonLine1.
	 */
	private JButton getKey0105Button() {

		if (key0105Button == null) {
			KeyDefinition keyDef = keyCharacters.get("B0105char");

			Integer button0105Start = Integer.valueOf(UIResources.getString("Button05Start"));
			Integer buttonLine = Integer.valueOf(UIResources.getString("ButtonLine1"));
			Integer buttonSizeX = Integer.valueOf(UIResources.getString("ButtonSizeX"));
			Integer buttonSizeY = Integer.valueOf(UIResources.getString("ButtonSizeY"));
			key0105Button = new JButton();
			key0105Button.setBounds(new Rectangle(button0105Start.intValue(), buttonLine
					.intValue(), buttonSizeX.intValue(), buttonSizeY.intValue()));
			Insets margin = new Insets(0, 0, 0, 0);
			key0105Button.setMargin(margin);
			key0105Button.setText(keyDef.getUpperText());
			key0105Button.setFont(KEY_FONT);
			key0105Button.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					insertKey(keyDef);
				}
			});
		}
		return key0105Button;
	}

	/**
	 * Relabels key 0105 from "B0105char" for the current case.
	 */
	private void refreshKey0105Text() {
		String upperCaseText = keyCharacters.get("B0105char").getUpperText();
		String lowerCaseText = keyCharacters.get("B0105char").getLowerText();

		if (upperCase) {
			key0105Button.setText(upperCaseText);
		} else {
			key0105Button.setText(lowerCaseText);
		}

	}

	/**
	 * Row 1, key 6: "B0106char" placed at Button06Start on ButtonLine1.
	 */
	private JButton getKey0106Button() {

		if (key0106Button == null) {
			KeyDefinition keyDef = keyCharacters.get("B0106char");

			Integer button0106Start = Integer.valueOf(UIResources.getString("Button06Start"));
			Integer buttonLine = Integer.valueOf(UIResources.getString("ButtonLine1"));
			Integer buttonSizeX = Integer.valueOf(UIResources.getString("ButtonSizeX"));
			Integer buttonSizeY = Integer.valueOf(UIResources.getString("ButtonSizeY"));
			key0106Button = new JButton();
			key0106Button.setBounds(new Rectangle(button0106Start.intValue(), buttonLine
					.intValue(), buttonSizeX.intValue(), buttonSizeY.intValue()));
			Insets margin = new Insets(0, 0, 0, 0);
			key0106Button.setMargin(margin);
			key0106Button.setText(keyDef.getUpperText());
			key0106Button.setFont(KEY_FONT);
			key0106Button.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					insertKey(keyDef);
				}
			});
		}
		return key0106Button;
	}

	/**
	 * Relabels key 0106 from "B0106char" for the current case.
	 */
	private void refreshKey0106Text() {
		String upperCaseText = keyCharacters.get("B0106char").getUpperText();
		String lowerCaseText = keyCharacters.get("B0106char").getLowerText();

		if (upperCase) {
			key0106Button.setText(upperCaseText);
		} else {
			key0106Button.setText(lowerCaseText);
		}

	}

	/**
	 * Row 1, key 7: "B0107char" placed at Button07Start on ButtonLine1.
	 */
	private JButton getKey0107Button() {

		if (key0107Button == null) {
			KeyDefinition keyDef = keyCharacters.get("B0107char");

			Integer button0107Start = Integer.valueOf(UIResources.getString("Button07Start"));
			Integer buttonLine = Integer.valueOf(UIResources.getString("ButtonLine1"));
			Integer buttonSizeX = Integer.valueOf(UIResources.getString("ButtonSizeX"));
			Integer buttonSizeY = Integer.valueOf(UIResources.getString("ButtonSizeY"));
			key0107Button = new JButton();
			key0107Button.setBounds(new Rectangle(button0107Start.intValue(), buttonLine
					.intValue(), buttonSizeX.intValue(), buttonSizeY.intValue()));
			Insets margin = new Insets(0, 0, 0, 0);
			key0107Button.setMargin(margin);
			key0107Button.setText(keyDef.getUpperText());
			key0107Button.setFont(KEY_FONT);
			key0107Button.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					insertKey(keyDef);
				}
			});
		}
		return key0107Button;
	}

	/**
	 * Relabels key 0107 from "B0107char" for the current case.
	 */
	private void refreshKey0107Text() {
		String upperCaseText = keyCharacters.get("B0107char").getUpperText();
		String lowerCaseText = keyCharacters.get("B0107char").getLowerText();

		if (upperCase) {
			key0107Button.setText(upperCaseText);
		} else {
			key0107Button.setText(lowerCaseText);
		}

	}

	/**
	 * Row 1, key 8: "B0108char" placed at Button08Start on ButtonLine1.
	 */
	private JButton getKey0108Button() {

		if (key0108Button == null) {
			KeyDefinition keyDef = keyCharacters.get("B0108char");

			Integer button0108Start = Integer.valueOf(UIResources.getString("Button08Start"));
			Integer buttonLine = Integer.valueOf(UIResources.getString("ButtonLine1"));
			Integer buttonSizeX = Integer.valueOf(UIResources.getString("ButtonSizeX"));
			Integer buttonSizeY = Integer.valueOf(UIResources.getString("ButtonSizeY"));
			key0108Button = new JButton();
			key0108Button.setBounds(new Rectangle(button0108Start.intValue(), buttonLine
					.intValue(), buttonSizeX.intValue(), buttonSizeY.intValue()));
			Insets margin = new Insets(0, 0, 0, 0);
			key0108Button.setMargin(margin);
			key0108Button.setText(keyDef.getUpperText());
			key0108Button.setFont(KEY_FONT);
			key0108Button.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					insertKey(keyDef);
				}
			});
		}
		return key0108Button;
	}

	/**
	 * Relabels key 0108 from "B0108char" for the current case.
	 */
	private void refreshKey0108Text() {
		String upperCaseText = keyCharacters.get("B0108char").getUpperText();
		String lowerCaseText = keyCharacters.get("B0108char").getLowerText();

		if (upperCase) {
			key0108Button.setText(upperCaseText);
		} else {
			key0108Button.setText(lowerCaseText);
		}

	}

	/**
	 * Row 1, key 9: "B0109char" placed at Button09Start on ButtonLine1.
	 */
	private JButton getKey0109Button() {

		if (key0109Button == null) {
			KeyDefinition keyDef = keyCharacters.get("B0109char");

			Integer button0109Start = Integer.valueOf(UIResources.getString("Button09Start"));
			Integer buttonLine = Integer.valueOf(UIResources.getString("ButtonLine1"));
			Integer buttonSizeX = Integer.valueOf(UIResources.getString("ButtonSizeX"));
			Integer buttonSizeY = Integer.valueOf(UIResources.getString("ButtonSizeY"));
			key0109Button = new JButton();
			key0109Button.setBounds(new Rectangle(button0109Start.intValue(), buttonLine
					.intValue(), buttonSizeX.intValue(), buttonSizeY.intValue()));
			Insets margin = new Insets(0, 0, 0, 0);
			key0109Button.setMargin(margin);
			key0109Button.setText(keyDef.getUpperText());
			key0109Button.setFont(KEY_FONT);
			key0109Button.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					insertKey(keyDef);
				}
			});
		}
		return key0109Button;
	}

	/**
	 * Relabels key 0109 from "B0109char" for the current case.
	 */
	private void refreshKey0109Text() {
		String upperCaseText = keyCharacters.get("B0109char").getUpperText();
		String lowerCaseText = keyCharacters.get("B0109char").getLowerText();

		if (upperCase) {
			key0109Button.setText(upperCaseText);
		} else {
			key0109Button.setText(lowerCaseText);
		}

	}

	/**
	 * Row 1, key 10: "B0110char" placed at Button10Start on ButtonLine1.
	 */
	private JButton getKey0110Button() {

		if (key0110Button == null) {
			KeyDefinition keyDef = keyCharacters.get("B0110char");

			Integer button0110Start = Integer.valueOf(UIResources.getString("Button10Start"));
			Integer buttonLine = Integer.valueOf(UIResources.getString("ButtonLine1"));
			Integer buttonSizeX = Integer.valueOf(UIResources.getString("ButtonSizeX"));
			Integer buttonSizeY = Integer.valueOf(UIResources.getString("ButtonSizeY"));
			key0110Button = new JButton();
			key0110Button.setBounds(new Rectangle(button0110Start.intValue(), buttonLine
					.intValue(), buttonSizeX.intValue(), buttonSizeY.intValue()));
			Insets margin = new Insets(0, 0, 0, 0);

			key0110Button.setMargin(margin);
			key0110Button.setText(keyDef.getUpperText());
			key0110Button.setFont(KEY_FONT);
			key0110Button.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					insertKey(keyDef);
				}
			});
		}
		return key0110Button;
	}

	/**
	 * Relabels key 0110 from "B0110char" for the current case.
	 */
	private void refreshKey0110Text() {
		String upperCaseText = keyCharacters.get("B0110char").getUpperText();
		String lowerCaseText = keyCharacters.get("B0110char").getLowerText();

		if (upperCase) {
			key0110Button.setText(upperCaseText);
		} else {
			key0110Button.setText(lowerCaseText);
		}

	}

	/**
	 * Row 1, key 11: "B0111char" placed at Button11Start on ButtonLine1.
	 */
	private JButton getKey0111Button() {

		if (key0111Button == null) {
			KeyDefinition keyDef = keyCharacters.get("B0111char");

			Integer button0111Start = Integer.valueOf(UIResources.getString("Button11Start"));
			Integer buttonLine = Integer.valueOf(UIResources.getString("ButtonLine1"));
			Integer buttonSizeX = Integer.valueOf(UIResources.getString("ButtonSizeX"));
			Integer buttonSizeY = Integer.valueOf(UIResources.getString("ButtonSizeY"));
			key0111Button = new JButton();
			key0111Button.setBounds(new Rectangle(button0111Start.intValue(), buttonLine
					.intValue(), buttonSizeX.intValue(), buttonSizeY.intValue()));
			Insets margin = new Insets(0, 0, 0, 0);
			key0111Button.setMargin(margin);
			key0111Button.setText(keyDef.getUpperText());
			key0111Button.setFont(KEY_FONT);
			key0111Button.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					insertKey(keyDef);
				}
			});
		}
		return key0111Button;
	}

	/**
	 * Relabels key 0111 from "B0111char" for the current case.
	 */
	private void refreshKey0111Text() {
		String upperCaseText = keyCharacters.get("B0111char").getUpperText();
		String lowerCaseText = keyCharacters.get("B0111char").getLowerText();

		if (upperCase) {
			key0111Button.setText(upperCaseText);
		} else {
			key0111Button.setText(lowerCaseText);
		}

	}

	/**
	 * Row 1, key 12: "B0112char" placed at Button12Start on ButtonLine1; BACKSPACE is added after
	 * it in the same row.
	 */
	private JButton getKey0112Button() {

		if (key0112Button == null) {
			KeyDefinition keyDef = keyCharacters.get("B0112char");

			Integer button0112Start = Integer.valueOf(UIResources.getString("Button12Start"));
			Integer buttonLine = Integer.valueOf(UIResources.getString("ButtonLine1"));
			Integer buttonSizeX = Integer.valueOf(UIResources.getString("ButtonSizeX"));
			Integer buttonSizeY = Integer.valueOf(UIResources.getString("ButtonSizeY"));
			key0112Button = new JButton();
			key0112Button.setBounds(new Rectangle(button0112Start.intValue(), buttonLine
					.intValue(), buttonSizeX.intValue(), buttonSizeY.intValue()));
			Insets margin = new Insets(0, 0, 0, 0);
			key0112Button.setMargin(margin);
			key0112Button.setText(keyDef.getUpperText());
			key0112Button.setFont(KEY_FONT);
			key0112Button.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					insertKey(keyDef);
				}
			});
		}
		return key0112Button;
	}

	/**
	 * Relabels key 0112 from "B0112char" for the current case.
	 */
	private void refreshKey0112Text() {
		String upperCaseText = keyCharacters.get("B0112char").getUpperText();
		String lowerCaseText = keyCharacters.get("B0112char").getLowerText();

		if (upperCase) {
			key0112Button.setText(upperCaseText);
		} else {
			key0112Button.setText(lowerCaseText);
		}

	}

	/**
	 * Row 2, key 1: "B0201char" on ButtonLine2; row 2 uses four-digit start keys such as
	 * Button0201Start, unlike row 1.
	 */
	private JButton getKey0201Button() {

		if (key0201Button == null) {
			KeyDefinition keyDef = keyCharacters.get("B0201char");

			Integer button0201Start = Integer.valueOf(UIResources.getString("Button0201Start"));
			Integer buttonLine = Integer.valueOf(UIResources.getString("ButtonLine2"));

			Integer buttonSizeX = Integer.valueOf(UIResources.getString("ButtonSizeX"));
			Integer buttonSizeY = Integer.valueOf(UIResources.getString("ButtonSizeY"));
			key0201Button = new JButton();
			// The row-2 offset is fixed at 0, so x equals Button0201Start exactly.
			Integer buttonLine2offset = 0;
			key0201Button.setBounds(new Rectangle(button0201Start.intValue()
					+ buttonLine2offset.intValue(), buttonLine.intValue(), buttonSizeX.intValue(),
					buttonSizeY.intValue()));
			Insets margin = new Insets(0, 0, 0, 0);
			key0201Button.setMargin(margin);
			key0201Button.setText(keyDef.getUpperText());
			key0201Button.setFont(KEY_FONT);
			key0201Button.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					insertKey(keyDef);
				}
			});
		}
		return key0201Button;
	}

	/**
	 * Relabels key 0201 from "B0201char" for the current case.
	 */
	private void refreshKey0201Text() {
		String upperCaseText = keyCharacters.get("B0201char").getUpperText();
		String lowerCaseText = keyCharacters.get("B0201char").getLowerText();

		if (upperCase) {
			key0201Button.setText(upperCaseText);
		} else {
			key0201Button.setText(lowerCaseText);
		}

	}

	/**
	 * Row 2, key 2: "B0202char" at Button0202Start plus the zero row offset, on ButtonLine2.
	 */
	private JButton getKey0202Button() {

		if (key0202Button == null) {
			KeyDefinition keyDef = keyCharacters.get("B0202char");

			Integer button0202Start = Integer.valueOf(UIResources.getString("Button0202Start"));
			Integer buttonLine = Integer.valueOf(UIResources.getString("ButtonLine2"));

			Integer buttonSizeX = Integer.valueOf(UIResources.getString("ButtonSizeX"));
			Integer buttonSizeY = Integer.valueOf(UIResources.getString("ButtonSizeY"));
			key0202Button = new JButton();
			Integer buttonLine2offset = 0;
			key0202Button.setBounds(new Rectangle(button0202Start.intValue()
					+ buttonLine2offset.intValue(), buttonLine.intValue(), buttonSizeX.intValue(),
					buttonSizeY.intValue()));
			Insets margin = new Insets(0, 0, 0, 0);
			key0202Button.setMargin(margin);
			key0202Button.setText(keyDef.getUpperText());
			key0202Button.setFont(KEY_FONT);
			key0202Button.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					insertKey(keyDef);
				}
			});
		}
		return key0202Button;
	}

	/**
	 * Relabels key 0202 from "B0202char" for the current case.
	 */
	private void refreshKey0202Text() {
		String upperCaseText = keyCharacters.get("B0202char").getUpperText();
		String lowerCaseText = keyCharacters.get("B0202char").getLowerText();

		if (upperCase) {
			key0202Button.setText(upperCaseText);
		} else {
			key0202Button.setText(lowerCaseText);
		}

	}

	/**
	 * Row 2, key 3: "B0203char" at Button0203Start on ButtonLine2.
	 */
	private JButton getKey0203Button() {

		if (key0203Button == null) {
			KeyDefinition keyDef = keyCharacters.get("B0203char");

			Integer button0203Start = Integer.valueOf(UIResources.getString("Button0203Start"));
			Integer buttonLine = Integer.valueOf(UIResources.getString("ButtonLine2"));

			Integer buttonSizeX = Integer.valueOf(UIResources.getString("ButtonSizeX"));
			Integer buttonSizeY = Integer.valueOf(UIResources.getString("ButtonSizeY"));
			key0203Button = new JButton();
			Integer buttonLine2offset = 0;
			key0203Button.setBounds(new Rectangle(button0203Start.intValue()
					+ buttonLine2offset.intValue(), buttonLine.intValue(), buttonSizeX.intValue(),
					buttonSizeY.intValue()));
			Insets margin = new Insets(0, 0, 0, 0);
			key0203Button.setMargin(margin);
			key0203Button.setText(keyDef.getUpperText());
			key0203Button.setFont(KEY_FONT);
			key0203Button.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					insertKey(keyDef);
				}
			});
		}
		return key0203Button;
	}

	/**
	 * Relabels key 0203 from "B0203char" for the current case.
	 */
	private void refreshKey0203Text() {
		String upperCaseText = keyCharacters.get("B0203char").getUpperText();
		String lowerCaseText = keyCharacters.get("B0203char").getLowerText();

		if (upperCase) {
			key0203Button.setText(upperCaseText);
		} else {
			key0203Button.setText(lowerCaseText);
		}

	}

	/**
	 * Row 2, key 4: "B0204char" at Button0204Start on ButtonLine2.
	 */
	private JButton getKey0204Button() {

		if (key0204Button == null) {
			KeyDefinition keyDef = keyCharacters.get("B0204char");

			Integer button0204Start = Integer.valueOf(UIResources.getString("Button0204Start"));
			Integer buttonLine = Integer.valueOf(UIResources.getString("ButtonLine2"));

			Integer buttonSizeX = Integer.valueOf(UIResources.getString("ButtonSizeX"));
			Integer buttonSizeY = Integer.valueOf(UIResources.getString("ButtonSizeY"));
			key0204Button = new JButton();
			Integer buttonLine2offset = 0;
			key0204Button.setBounds(new Rectangle(button0204Start.intValue()
					+ buttonLine2offset.intValue(), buttonLine.intValue(), buttonSizeX.intValue(),
					buttonSizeY.intValue()));
			Insets margin = new Insets(0, 0, 0, 0);
			key0204Button.setMargin(margin);
			key0204Button.setText(keyDef.getUpperText());
			key0204Button.setFont(KEY_FONT);
			key0204Button.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					insertKey(keyDef);
				}
			});
		}
		return key0204Button;
	}

	/**
	 * Relabels key 0204 from "B0204char" for the current case.
	 */
	private void refreshKey0204Text() {
		String upperCaseText = keyCharacters.get("B0204char").getUpperText();
		String lowerCaseText = keyCharacters.get("B0204char").getLowerText();

		if (upperCase) {
			key0204Button.setText(upperCaseText);
		} else {
			key0204Button.setText(lowerCaseText);
		}

	}

	/**
	 * Row 2, key 5: "B0205char" at Button0205Start on ButtonLine2.
	 */
	private JButton getKey0205Button() {

		if (key0205Button == null) {
			KeyDefinition keyDef = keyCharacters.get("B0205char");

			Integer button0205Start = Integer.valueOf(UIResources.getString("Button0205Start"));
			Integer buttonLine = Integer.valueOf(UIResources.getString("ButtonLine2"));

			Integer buttonSizeX = Integer.valueOf(UIResources.getString("ButtonSizeX"));
			Integer buttonSizeY = Integer.valueOf(UIResources.getString("ButtonSizeY"));
			key0205Button = new JButton();
			Integer buttonLine2offset = 0;
			key0205Button.setBounds(new Rectangle(button0205Start.intValue()
					+ buttonLine2offset.intValue(), buttonLine.intValue(), buttonSizeX.intValue(),
					buttonSizeY.intValue()));
			Insets margin = new Insets(0, 0, 0, 0);
			key0205Button.setMargin(margin);
			key0205Button.setText(keyDef.getUpperText());
			key0205Button.setFont(KEY_FONT);
			key0205Button.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					insertKey(keyDef);
				}
			});
		}
		return key0205Button;
	}

	/**
	 * Relabels key 0205 from "B0205char" for the current case.
	 */
	private void refreshKey0205Text() {
		String upperCaseText = keyCharacters.get("B0205char").getUpperText();
		String lowerCaseText = keyCharacters.get("B0205char").getLowerText();

		if (upperCase) {
			key0205Button.setText(upperCaseText);
		} else {
			key0205Button.setText(lowerCaseText);
		}

	}

	/**
	 * Row 2, key 6: "B0206char" at Button0206Start on ButtonLine2.
	 */
	private JButton getKey0206Button() {

		if (key0206Button == null) {
			KeyDefinition keyDef = keyCharacters.get("B0206char");

			Integer button0206Start = Integer.valueOf(UIResources.getString("Button0206Start"));
			Integer buttonLine = Integer.valueOf(UIResources.getString("ButtonLine2"));

			Integer buttonSizeX = Integer.valueOf(UIResources.getString("ButtonSizeX"));
			Integer buttonSizeY = Integer.valueOf(UIResources.getString("ButtonSizeY"));
			key0206Button = new JButton();
			Integer buttonLine2offset = 0;
			key0206Button.setBounds(new Rectangle(button0206Start.intValue()
					+ buttonLine2offset.intValue(), buttonLine.intValue(), buttonSizeX.intValue(),
					buttonSizeY.intValue()));
			Insets margin = new Insets(0, 0, 0, 0);
			key0206Button.setMargin(margin);
			key0206Button.setText(keyDef.getUpperText());
			key0206Button.setFont(KEY_FONT);
			key0206Button.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					insertKey(keyDef);
				}
			});
		}
		return key0206Button;
	}

	/**
	 * Relabels key 0206 from "B0206char" for the current case.
	 */
	private void refreshKey0206Text() {
		String upperCaseText = keyCharacters.get("B0206char").getUpperText();
		String lowerCaseText = keyCharacters.get("B0206char").getLowerText();

		if (upperCase) {
			key0206Button.setText(upperCaseText);
		} else {
			key0206Button.setText(lowerCaseText);
		}

	}

	/**
	 * Row 2, key 7: "B0207char" at Button0207Start on ButtonLine2.
	 */
	private JButton getKey0207Button() {

		if (key0207Button == null) {
			KeyDefinition keyDef = keyCharacters.get("B0207char");

			Integer button0207Start = Integer.valueOf(UIResources.getString("Button0207Start"));
			Integer buttonLine = Integer.valueOf(UIResources.getString("ButtonLine2"));

			Integer buttonSizeX = Integer.valueOf(UIResources.getString("ButtonSizeX"));
			Integer buttonSizeY = Integer.valueOf(UIResources.getString("ButtonSizeY"));
			key0207Button = new JButton();
			Integer buttonLine2offset = 0;
			key0207Button.setBounds(new Rectangle(button0207Start.intValue()
					+ buttonLine2offset.intValue(), buttonLine.intValue(), buttonSizeX.intValue(),
					buttonSizeY.intValue()));
			Insets margin = new Insets(0, 0, 0, 0);
			key0207Button.setMargin(margin);
			key0207Button.setText(keyDef.getUpperText());
			key0207Button.setFont(KEY_FONT);
			key0207Button.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					insertKey(keyDef);
				}
			});
		}
		return key0207Button;
	}

	/**
	 * Relabels key 0207 from "B0207char" for the current case.
	 */
	private void refreshKey0207Text() {
		String upperCaseText = keyCharacters.get("B0207char").getUpperText();
		String lowerCaseText = keyCharacters.get("B0207char").getLowerText();

		if (upperCase) {
			key0207Button.setText(upperCaseText);
		} else {
			key0207Button.setText(lowerCaseText);
		}

	}

	/**
	 * Row 2, key 8: "B0208char" at Button0208Start on ButtonLine2.
	 */
	private JButton getKey0208Button() {

		if (key0208Button == null) {
			KeyDefinition keyDef = keyCharacters.get("B0208char");

			Integer button0208Start = Integer.valueOf(UIResources.getString("Button0208Start"));
			Integer buttonLine = Integer.valueOf(UIResources.getString("ButtonLine2"));

			Integer buttonSizeX = Integer.valueOf(UIResources.getString("ButtonSizeX"));
			Integer buttonSizeY = Integer.valueOf(UIResources.getString("ButtonSizeY"));
			key0208Button = new JButton();
			Integer buttonLine2offset = 0;
			key0208Button.setBounds(new Rectangle(button0208Start.intValue()
					+ buttonLine2offset.intValue(), buttonLine.intValue(), buttonSizeX.intValue(),
					buttonSizeY.intValue()));
			Insets margin = new Insets(0, 0, 0, 0);
			key0208Button.setMargin(margin);
			key0208Button.setText(keyDef.getUpperText());
			key0208Button.setFont(KEY_FONT);
			key0208Button.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					insertKey(keyDef);
				}
			});
		}
		return key0208Button;
	}

	/**
	 * Relabels key 0208 from "B0208char" for the current case.
	 */
	private void refreshKey0208Text() {
		String upperCaseText = keyCharacters.get("B0208char").getUpperText();
		String lowerCaseText = keyCharacters.get("B0208char").getLowerText();

		if (upperCase) {
			key0208Button.setText(upperCaseText);
		} else {
			key0208Button.setText(lowerCaseText);
		}

	}

	/**
	 * Row 2, key 9: "B0209char" at Button0209Start on ButtonLine2.
	 */
	private JButton getKey0209Button() {

		if (key0209Button == null) {
			KeyDefinition keyDef = keyCharacters.get("B0209char");

			Integer button0209Start = Integer.valueOf(UIResources.getString("Button0209Start"));
			Integer buttonLine = Integer.valueOf(UIResources.getString("ButtonLine2"));

			Integer buttonSizeX = Integer.valueOf(UIResources.getString("ButtonSizeX"));
			Integer buttonSizeY = Integer.valueOf(UIResources.getString("ButtonSizeY"));
			key0209Button = new JButton();
			Integer buttonLine2offset = 0;
			key0209Button.setBounds(new Rectangle(button0209Start.intValue()
					+ buttonLine2offset.intValue(), buttonLine.intValue(), buttonSizeX.intValue(),
					buttonSizeY.intValue()));
			Insets margin = new Insets(0, 0, 0, 0);
			key0209Button.setMargin(margin);
			key0209Button.setText(keyDef.getUpperText());
			key0209Button.setFont(KEY_FONT);
			key0209Button.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					insertKey(keyDef);
				}
			});
		}
		return key0209Button;
	}

	/**
	 * Relabels key 0209 from "B0209char" for the current case.
	 */
	private void refreshKey0209Text() {
		String upperCaseText = keyCharacters.get("B0209char").getUpperText();
		String lowerCaseText = keyCharacters.get("B0209char").getLowerText();

		if (upperCase) {
			key0209Button.setText(upperCaseText);
		} else {
			key0209Button.setText(lowerCaseText);
		}

	}

	/**
	 * Row 2, key 10: "B0210char" at Button0210Start on ButtonLine2.
	 */
	private JButton getKey0210Button() {

		if (key0210Button == null) {
			KeyDefinition keyDef = keyCharacters.get("B0210char");

			Integer button0210Start = Integer.valueOf(UIResources.getString("Button0210Start"));
			Integer buttonLine = Integer.valueOf(UIResources.getString("ButtonLine2"));

			Integer buttonSizeX = Integer.valueOf(UIResources.getString("ButtonSizeX"));
			Integer buttonSizeY = Integer.valueOf(UIResources.getString("ButtonSizeY"));
			key0210Button = new JButton();
			Integer buttonLine2offset = 0;
			key0210Button.setBounds(new Rectangle(button0210Start.intValue()
					+ buttonLine2offset.intValue(), buttonLine.intValue(), buttonSizeX.intValue(),
					buttonSizeY.intValue()));
			Insets margin = new Insets(0, 0, 0, 0);
			key0210Button.setMargin(margin);
			key0210Button.setText(keyDef.getUpperText());
			key0210Button.setFont(KEY_FONT);
			key0210Button.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					insertKey(keyDef);
				}
			});
		}
		return key0210Button;
	}

	/**
	 * Relabels key 0210 from "B0210char" for the current case.
	 */
	private void refreshKey0210Text() {
		String upperCaseText = keyCharacters.get("B0210char").getUpperText();
		String lowerCaseText = keyCharacters.get("B0210char").getLowerText();

		if (upperCase) {
			key0210Button.setText(upperCaseText);
		} else {
			key0210Button.setText(lowerCaseText);
		}

	}

	/**
	 * Row 2, key 11: "B0211char" at Button0211Start on ButtonLine2.
	 */
	private JButton getKey0211Button() {

		if (key0211Button == null) {
			KeyDefinition keyDef = keyCharacters.get("B0211char");

			Integer button0211Start = Integer.valueOf(UIResources.getString("Button0211Start"));
			Integer buttonLine = Integer.valueOf(UIResources.getString("ButtonLine2"));

			Integer buttonSizeX = Integer.valueOf(UIResources.getString("ButtonSizeX"));
			Integer buttonSizeY = Integer.valueOf(UIResources.getString("ButtonSizeY"));
			key0211Button = new JButton();
			Integer buttonLine2offset = 0;
			key0211Button.setBounds(new Rectangle(button0211Start.intValue()
					+ buttonLine2offset.intValue(), buttonLine.intValue(), buttonSizeX.intValue(),
					buttonSizeY.intValue()));
			Insets margin = new Insets(0, 0, 0, 0);
			key0211Button.setMargin(margin);
			key0211Button.setText(keyDef.getUpperText());
			key0211Button.setFont(KEY_FONT);
			key0211Button.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					insertKey(keyDef);
				}
			});
		}
		return key0211Button;
	}

	/**
	 * Relabels key 0211 from "B0211char" for the current case.
	 */
	private void refreshKey0211Text() {
		String upperCaseText = keyCharacters.get("B0211char").getUpperText();
		String lowerCaseText = keyCharacters.get("B0211char").getLowerText();

		if (upperCase) {
			key0211Button.setText(upperCaseText);
		} else {
			key0211Button.setText(lowerCaseText);
		}

	}

	/**
	 * Row 2, key 12: "B0212char" at Button0212Start on ButtonLine2.
	 */
	private JButton getKey0212Button() {

		if (key0212Button == null) {
			KeyDefinition keyDef = keyCharacters.get("B0212char");

			Integer button0212Start = Integer.valueOf(UIResources.getString("Button0212Start"));
			Integer buttonLine = Integer.valueOf(UIResources.getString("ButtonLine2"));

			Integer buttonSizeX = Integer.valueOf(UIResources.getString("ButtonSizeX"));
			Integer buttonSizeY = Integer.valueOf(UIResources.getString("ButtonSizeY"));
			key0212Button = new JButton();
			Integer buttonLine2offset = 0;
			key0212Button.setBounds(new Rectangle(button0212Start.intValue()
					+ buttonLine2offset.intValue(), buttonLine.intValue(), buttonSizeX.intValue(),
					buttonSizeY.intValue()));
			Insets margin = new Insets(0, 0, 0, 0);
			key0212Button.setMargin(margin);
			key0212Button.setText(keyDef.getUpperText());
			key0212Button.setFont(KEY_FONT);
			key0212Button.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					insertKey(keyDef);
				}
			});
		}
		return key0212Button;
	}

	/**
	 * Relabels key 0212 from "B0212char" for the current case.
	 */
	private void refreshKey0212Text() {
		String upperCaseText = keyCharacters.get("B0212char").getUpperText();
		String lowerCaseText = keyCharacters.get("B0212char").getLowerText();

		if (upperCase) {
			key0212Button.setText(upperCaseText);
		} else {
			key0212Button.setText(lowerCaseText);
		}

	}

	/**
	 * Row 2, key 13, the last of the longest row: "B0213char" at Button0213Start on ButtonLine2.
	 */
	private JButton getKey0213Button() {

		if (key0213Button == null) {
			KeyDefinition keyDef = keyCharacters.get("B0213char");

			Integer button0213Start = Integer.valueOf(UIResources.getString("Button0213Start"));
			Integer buttonLine = Integer.valueOf(UIResources.getString("ButtonLine2"));

			Integer buttonSizeX = Integer.valueOf(UIResources.getString("ButtonSizeX"));
			Integer buttonSizeY = Integer.valueOf(UIResources.getString("ButtonSizeY"));
			key0213Button = new JButton();
			Integer buttonLine2offset = 0;
			key0213Button.setBounds(new Rectangle(button0213Start.intValue()
					+ buttonLine2offset.intValue(), buttonLine.intValue(), buttonSizeX.intValue(),
					buttonSizeY.intValue()));
			Insets margin = new Insets(0, 0, 0, 0);
			key0213Button.setMargin(margin);
			key0213Button.setText(keyDef.getUpperText());
			key0213Button.setFont(KEY_FONT);
			key0213Button.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					insertKey(keyDef);
				}
			});
		}
		return key0213Button;
	}

	/**
	 * Relabels key 0213 from "B0213char" for the current case.
	 */
	private void refreshKey0213Text() {
		String upperCaseText = keyCharacters.get("B0213char").getUpperText();
		String lowerCaseText = keyCharacters.get("B0213char").getLowerText();

		if (upperCase) {
			key0213Button.setText(upperCaseText);
		} else {
			key0213Button.setText(lowerCaseText);
		}

	}

	/**
	 * Row 3, key 1: "B0301char" at Button0301Start on ButtonLine3, with no offset added to x.
	 */
	private JButton getKey0301Button() {

		if (key0301Button == null) {
			KeyDefinition keyDef = keyCharacters.get("B0301char");

			Integer button0301Start = Integer.valueOf(UIResources.getString("Button0301Start"));
			Integer buttonLine = Integer.valueOf(UIResources.getString("ButtonLine3"));

			Integer buttonSizeX = Integer.valueOf(UIResources.getString("ButtonSizeX"));
			Integer buttonSizeY = Integer.valueOf(UIResources.getString("ButtonSizeY"));
			key0301Button = new JButton();
			key0301Button.setBounds(new Rectangle(button0301Start.intValue(), buttonLine
					.intValue(), buttonSizeX.intValue(), buttonSizeY.intValue()));
			Insets margin = new Insets(0, 0, 0, 0);
			key0301Button.setMargin(margin);
			key0301Button.setText(keyDef.getUpperText());
			key0301Button.setFont(KEY_FONT);
			key0301Button.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					insertKey(keyDef);
				}
			});
		}
		return key0301Button;
	}

	/**
	 * Relabels key 0301 from "B0301char" for the current case.
	 */
	private void refreshKey0301Text() {
		String upperCaseText = keyCharacters.get("B0301char").getUpperText();
		String lowerCaseText = keyCharacters.get("B0301char").getLowerText();

		if (upperCase) {
			key0301Button.setText(upperCaseText);
		} else {
			key0301Button.setText(lowerCaseText);
		}

	}

	/**
	 * Row 3, key 2: "B0302char" at Button0302Start on ButtonLine3.
	 */
	private JButton getKey0302Button() {

		if (key0302Button == null) {
			KeyDefinition keyDef = keyCharacters.get("B0302char");

			Integer button0302Start = Integer.valueOf(UIResources.getString("Button0302Start"));
			Integer buttonLine = Integer.valueOf(UIResources.getString("ButtonLine3"));

			Integer buttonSizeX = Integer.valueOf(UIResources.getString("ButtonSizeX"));
			Integer buttonSizeY = Integer.valueOf(UIResources.getString("ButtonSizeY"));
			key0302Button = new JButton();
			key0302Button.setBounds(new Rectangle(button0302Start.intValue(), buttonLine
					.intValue(), buttonSizeX.intValue(), buttonSizeY.intValue()));
			Insets margin = new Insets(0, 0, 0, 0);
			key0302Button.setMargin(margin);
			key0302Button.setText(keyDef.getUpperText());
			key0302Button.setFont(KEY_FONT);
			key0302Button.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					insertKey(keyDef);
				}
			});
		}
		return key0302Button;
	}

	/**
	 * Relabels key 0302 from "B0302char" for the current case.
	 */
	private void refreshKey0302Text() {
		String upperCaseText = keyCharacters.get("B0302char").getUpperText();
		String lowerCaseText = keyCharacters.get("B0302char").getLowerText();

		if (upperCase) {
			key0302Button.setText(upperCaseText);
		} else {
			key0302Button.setText(lowerCaseText);
		}

	}

	/**
	 * Row 3, key 3: "B0303char" at Button0303Start on ButtonLine3.
	 */
	private JButton getKey0303Button() {

		if (key0303Button == null) {
			KeyDefinition keyDef = keyCharacters.get("B0303char");

			Integer button0303Start = Integer.valueOf(UIResources.getString("Button0303Start"));
			Integer buttonLine = Integer.valueOf(UIResources.getString("ButtonLine3"));

			Integer buttonSizeX = Integer.valueOf(UIResources.getString("ButtonSizeX"));
			Integer buttonSizeY = Integer.valueOf(UIResources.getString("ButtonSizeY"));
			key0303Button = new JButton();
			key0303Button.setBounds(new Rectangle(button0303Start.intValue(), buttonLine
					.intValue(), buttonSizeX.intValue(), buttonSizeY.intValue()));
			Insets margin = new Insets(0, 0, 0, 0);
			key0303Button.setMargin(margin);
			key0303Button.setText(keyDef.getUpperText());
			key0303Button.setFont(KEY_FONT);
			key0303Button.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					insertKey(keyDef);
				}
			});
		}
		return key0303Button;
	}

	/**
	 * Relabels key 0303 from "B0303char" for the current case.
	 */
	private void refreshKey0303Text() {
		String upperCaseText = keyCharacters.get("B0303char").getUpperText();
		String lowerCaseText = keyCharacters.get("B0303char").getLowerText();

		if (upperCase) {
			key0303Button.setText(upperCaseText);
		} else {
			key0303Button.setText(lowerCaseText);
		}

	}

	/**
	 * Row 3, key 4: "B0304char" at Button0304Start on ButtonLine3.
	 */
	private JButton getKey0304Button() {

		if (key0304Button == null) {
			KeyDefinition keyDef = keyCharacters.get("B0304char");

			Integer button0304Start = Integer.valueOf(UIResources.getString("Button0304Start"));
			Integer buttonLine = Integer.valueOf(UIResources.getString("ButtonLine3"));

			Integer buttonSizeX = Integer.valueOf(UIResources.getString("ButtonSizeX"));
			Integer buttonSizeY = Integer.valueOf(UIResources.getString("ButtonSizeY"));
			key0304Button = new JButton();
			key0304Button.setBounds(new Rectangle(button0304Start.intValue(), buttonLine
					.intValue(), buttonSizeX.intValue(), buttonSizeY.intValue()));
			Insets margin = new Insets(0, 0, 0, 0);
			key0304Button.setMargin(margin);
			key0304Button.setText(keyDef.getUpperText());
			key0304Button.setFont(KEY_FONT);
			key0304Button.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					insertKey(keyDef);
				}
			});
		}
		return key0304Button;
	}

	/**
	 * Relabels key 0304 from "B0304char" for the current case.
	 */
	private void refreshKey0304Text() {
		String upperCaseText = keyCharacters.get("B0304char").getUpperText();
		String lowerCaseText = keyCharacters.get("B0304char").getLowerText();

		if (upperCase) {
			key0304Button.setText(upperCaseText);
		} else {
			key0304Button.setText(lowerCaseText);
		}

	}

	/**
	 * Row 3, key 5: "B0305char" at Button0305Start on ButtonLine3.
	 */
	private JButton getKey0305Button() {

		if (key0305Button == null) {
			KeyDefinition keyDef = keyCharacters.get("B0305char");

			Integer button0305Start = Integer.valueOf(UIResources.getString("Button0305Start"));
			Integer buttonLine = Integer.valueOf(UIResources.getString("ButtonLine3"));

			Integer buttonSizeX = Integer.valueOf(UIResources.getString("ButtonSizeX"));
			Integer buttonSizeY = Integer.valueOf(UIResources.getString("ButtonSizeY"));
			key0305Button = new JButton();
			key0305Button.setBounds(new Rectangle(button0305Start.intValue(), buttonLine
					.intValue(), buttonSizeX.intValue(), buttonSizeY.intValue()));
			Insets margin = new Insets(0, 0, 0, 0);
			key0305Button.setMargin(margin);
			key0305Button.setText(keyDef.getUpperText());
			key0305Button.setFont(KEY_FONT);
			key0305Button.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					insertKey(keyDef);
				}
			});
		}
		return key0305Button;
	}

	/**
	 * Relabels key 0305 from "B0305char" for the current case.
	 */
	private void refreshKey0305Text() {
		String upperCaseText = keyCharacters.get("B0305char").getUpperText();
		String lowerCaseText = keyCharacters.get("B0305char").getLowerText();

		if (upperCase) {
			key0305Button.setText(upperCaseText);
		} else {
			key0305Button.setText(lowerCaseText);
		}

	}

	/**
	 * Row 3, key 6: "B0306char" at Button0306Start on ButtonLine3.
	 */
	private JButton getKey0306Button() {

		if (key0306Button == null) {
			KeyDefinition keyDef = keyCharacters.get("B0306char");

			Integer button0306Start = Integer.valueOf(UIResources.getString("Button0306Start"));
			Integer buttonLine = Integer.valueOf(UIResources.getString("ButtonLine3"));

			Integer buttonSizeX = Integer.valueOf(UIResources.getString("ButtonSizeX"));
			Integer buttonSizeY = Integer.valueOf(UIResources.getString("ButtonSizeY"));
			key0306Button = new JButton();
			key0306Button.setBounds(new Rectangle(button0306Start.intValue(), buttonLine
					.intValue(), buttonSizeX.intValue(), buttonSizeY.intValue()));
			Insets margin = new Insets(0, 0, 0, 0);
			key0306Button.setMargin(margin);
			key0306Button.setText(keyDef.getUpperText());
			key0306Button.setFont(KEY_FONT);
			key0306Button.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					insertKey(keyDef);
				}
			});
		}
		return key0306Button;
	}

	/**
	 * Relabels key 0306 from "B0306char" for the current case.
	 */
	private void refreshKey0306Text() {
		String upperCaseText = keyCharacters.get("B0306char").getUpperText();
		String lowerCaseText = keyCharacters.get("B0306char").getLowerText();

		if (upperCase) {
			key0306Button.setText(upperCaseText);
		} else {
			key0306Button.setText(lowerCaseText);
		}

	}

	/**
	 * Row 3, key 7: "B0307char" at Button0307Start on ButtonLine3.
	 */
	private JButton getKey0307Button() {

		if (key0307Button == null) {
			KeyDefinition keyDef = keyCharacters.get("B0307char");

			Integer button0307Start = Integer.valueOf(UIResources.getString("Button0307Start"));
			Integer buttonLine = Integer.valueOf(UIResources.getString("ButtonLine3"));

			Integer buttonSizeX = Integer.valueOf(UIResources.getString("ButtonSizeX"));
			Integer buttonSizeY = Integer.valueOf(UIResources.getString("ButtonSizeY"));
			key0307Button = new JButton();
			key0307Button.setBounds(new Rectangle(button0307Start.intValue(), buttonLine
					.intValue(), buttonSizeX.intValue(), buttonSizeY.intValue()));
			Insets margin = new Insets(0, 0, 0, 0);
			key0307Button.setMargin(margin);
			key0307Button.setText(keyDef.getUpperText());
			key0307Button.setFont(KEY_FONT);
			key0307Button.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					insertKey(keyDef);
				}
			});
		}
		return key0307Button;
	}

	/**
	 * Relabels key 0307 from "B0307char" for the current case.
	 */
	private void refreshKey0307Text() {
		String upperCaseText = keyCharacters.get("B0307char").getUpperText();
		String lowerCaseText = keyCharacters.get("B0307char").getLowerText();

		if (upperCase) {
			key0307Button.setText(upperCaseText);
		} else {
			key0307Button.setText(lowerCaseText);
		}

	}

	/**
	 * Row 3, key 8: "B0308char" at Button0308Start on ButtonLine3.
	 */
	private JButton getKey0308Button() {

		if (key0308Button == null) {
			KeyDefinition keyDef = keyCharacters.get("B0308char");

			Integer button0308Start = Integer.valueOf(UIResources.getString("Button0308Start"));
			Integer buttonLine = Integer.valueOf(UIResources.getString("ButtonLine3"));

			Integer buttonSizeX = Integer.valueOf(UIResources.getString("ButtonSizeX"));
			Integer buttonSizeY = Integer.valueOf(UIResources.getString("ButtonSizeY"));
			key0308Button = new JButton();
			key0308Button.setBounds(new Rectangle(button0308Start.intValue(), buttonLine
					.intValue(), buttonSizeX.intValue(), buttonSizeY.intValue()));
			Insets margin = new Insets(0, 0, 0, 0);
			key0308Button.setMargin(margin);
			key0308Button.setText(keyDef.getUpperText());
			key0308Button.setFont(KEY_FONT);
			key0308Button.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					insertKey(keyDef);
				}
			});
		}
		return key0308Button;
	}

	/**
	 * Relabels key 0308 from "B0308char" for the current case.
	 */
	private void refreshKey0308Text() {
		String upperCaseText = keyCharacters.get("B0308char").getUpperText();
		String lowerCaseText = keyCharacters.get("B0308char").getLowerText();

		if (upperCase) {
			key0308Button.setText(upperCaseText);
		} else {
			key0308Button.setText(lowerCaseText);
		}

	}

	/**
	 * Row 3, key 9: "B0309char" at Button0309Start on ButtonLine3.
	 */
	private JButton getKey0309Button() {

		if (key0309Button == null) {
			KeyDefinition keyDef = keyCharacters.get("B0309char");

			Integer button0309Start = Integer.valueOf(UIResources.getString("Button0309Start"));
			Integer buttonLine = Integer.valueOf(UIResources.getString("ButtonLine3"));

			Integer buttonSizeX = Integer.valueOf(UIResources.getString("ButtonSizeX"));
			Integer buttonSizeY = Integer.valueOf(UIResources.getString("ButtonSizeY"));
			key0309Button = new JButton();
			key0309Button.setBounds(new Rectangle(button0309Start.intValue(), buttonLine
					.intValue(), buttonSizeX.intValue(), buttonSizeY.intValue()));
			Insets margin = new Insets(0, 0, 0, 0);
			key0309Button.setMargin(margin);
			key0309Button.setText(keyDef.getUpperText());
			key0309Button.setFont(KEY_FONT);
			key0309Button.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					insertKey(keyDef);
				}
			});
		}
		return key0309Button;
	}

	/**
	 * Relabels key 0309 from "B0309char" for the current case.
	 */
	private void refreshKey0309Text() {
		String upperCaseText = keyCharacters.get("B0309char").getUpperText();
		String lowerCaseText = keyCharacters.get("B0309char").getLowerText();

		if (upperCase) {
			key0309Button.setText(upperCaseText);
		} else {
			key0309Button.setText(lowerCaseText);
		}

	}

	/**
	 * Row 3, key 10: "B0310char" at Button0310Start on ButtonLine3.
	 */
	private JButton getKey0310Button() {

		if (key0310Button == null) {
			KeyDefinition keyDef = keyCharacters.get("B0310char");

			Integer button0310Start = Integer.valueOf(UIResources.getString("Button0310Start"));
			Integer buttonLine = Integer.valueOf(UIResources.getString("ButtonLine3"));

			Integer buttonSizeX = Integer.valueOf(UIResources.getString("ButtonSizeX"));
			Integer buttonSizeY = Integer.valueOf(UIResources.getString("ButtonSizeY"));
			key0310Button = new JButton();
			key0310Button.setBounds(new Rectangle(button0310Start.intValue(), buttonLine
					.intValue(), buttonSizeX.intValue(), buttonSizeY.intValue()));
			Insets margin = new Insets(0, 0, 0, 0);
			key0310Button.setMargin(margin);
			key0310Button.setText(keyDef.getUpperText());
			key0310Button.setFont(KEY_FONT);
			key0310Button.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					insertKey(keyDef);
				}
			});
		}
		return key0310Button;
	}

	/**
	 * Relabels key 0310 from "B0310char" for the current case.
	 */
	private void refreshKey0310Text() {
		String upperCaseText = keyCharacters.get("B0310char").getUpperText();
		String lowerCaseText = keyCharacters.get("B0310char").getLowerText();

		if (upperCase) {
			key0310Button.setText(upperCaseText);
		} else {
			key0310Button.setText(lowerCaseText);
		}

	}

	/**
	 * Row 3, key 11: "B0311char" at Button0311Start on ButtonLine3; ENTER is added after it in the
	 * same row.
	 */
	private JButton getKey0311Button() {

		if (key0311Button == null) {
			KeyDefinition keyDef = keyCharacters.get("B0311char");

			Integer button0311Start = Integer.valueOf(UIResources.getString("Button0311Start"));
			Integer buttonLine = Integer.valueOf(UIResources.getString("ButtonLine3"));

			Integer buttonSizeX = Integer.valueOf(UIResources.getString("ButtonSizeX"));
			Integer buttonSizeY = Integer.valueOf(UIResources.getString("ButtonSizeY"));
			key0311Button = new JButton();
			key0311Button.setBounds(new Rectangle(button0311Start.intValue(), buttonLine
					.intValue(), buttonSizeX.intValue(), buttonSizeY.intValue()));
			Insets margin = new Insets(0, 0, 0, 0);
			key0311Button.setMargin(margin);
			key0311Button.setText(keyDef.getUpperText());
			key0311Button.setFont(KEY_FONT);
			key0311Button.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					insertKey(keyDef);
				}
			});
		}
		return key0311Button;
	}

	/**
	 * Relabels key 0311 from "B0311char" for the current case.
	 */
	private void refreshKey0311Text() {
		String upperCaseText = keyCharacters.get("B0311char").getUpperText();
		String lowerCaseText = keyCharacters.get("B0311char").getLowerText();

		if (upperCase) {
			key0311Button.setText(upperCaseText);
		} else {
			key0311Button.setText(lowerCaseText);
		}

	}

	/**
	 * Row 3, key 12: builds a button from "B0312char" at Button0312Start on ButtonLine3, following
	 * the same pattern as the other row-3 keys.
	 */
	private JButton getKey0312Button() {

		if (key0312Button == null) {
			KeyDefinition keyDef = keyCharacters.get("B0312char");

			Integer button0312Start = Integer.valueOf(UIResources.getString("Button0312Start"));
			Integer buttonLine = Integer.valueOf(UIResources.getString("ButtonLine3"));

			Integer buttonSizeX = Integer.valueOf(UIResources.getString("ButtonSizeX"));
			Integer buttonSizeY = Integer.valueOf(UIResources.getString("ButtonSizeY"));
			key0312Button = new JButton();
			key0312Button.setBounds(new Rectangle(button0312Start.intValue(), buttonLine
					.intValue(), buttonSizeX.intValue(), buttonSizeY.intValue()));
			Insets margin = new Insets(0, 0, 0, 0);
			key0312Button.setMargin(margin);
			key0312Button.setText(keyDef.getUpperText());
			key0312Button.setFont(KEY_FONT);
			key0312Button.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					insertKey(keyDef);
				}
			});
		}
		return key0312Button;
	}

	/**
	 * Relabels key 0312 from "B0312char" for the current case.
	 */
	private void refreshKey0312Text() {
		String upperCaseText = keyCharacters.get("B0312char").getUpperText();
		String lowerCaseText = keyCharacters.get("B0312char").getLowerText();

		if (upperCase) {
			key0312Button.setText(upperCaseText);
		} else {
			key0312Button.setText(lowerCaseText);
		}

	}

	/**
	 * Row 4, key 1: "B0401char" on ButtonLine4, with x = Button0401Start + ButtonLineOffset; for
	 * example a start of 10 and an offset of 25 would place the key at x = 35.
	 */
	private JButton getKey0401Button() {

		if (key0401Button == null) {
			KeyDefinition keyDef = keyCharacters.get("B0401char");

			Integer button0401Start = Integer.valueOf(UIResources.getString("Button0401Start"));
			Integer buttonLine = Integer.valueOf(UIResources.getString("ButtonLine4"));

			Integer buttonSizeX = Integer.valueOf(UIResources.getString("ButtonSizeX"));
			Integer buttonSizeY = Integer.valueOf(UIResources.getString("ButtonSizeY"));
			key0401Button = new JButton();
			// The whole fourth row shifts right by this one shared offset, which is read again for
			// each key.
			Integer buttonLineOffset = Integer
					.valueOf(UIResources.getString("ButtonLineOffset"));
			key0401Button.setBounds(new Rectangle(button0401Start.intValue()
					+ buttonLineOffset.intValue(), buttonLine.intValue(), buttonSizeX.intValue(),
					buttonSizeY.intValue()));
			Insets margin = new Insets(0, 0, 0, 0);
			key0401Button.setMargin(margin);
			key0401Button.setText(keyDef.getUpperText());
			key0401Button.setFont(KEY_FONT);
			key0401Button.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					insertKey(keyDef);
				}
			});
		}
		return key0401Button;
	}

	/**
	 * Relabels key 0401 from "B0401char" for the current case.
	 */
	private void refreshKey0401Text() {
		String upperCaseText = keyCharacters.get("B0401char").getUpperText();
		String lowerCaseText = keyCharacters.get("B0401char").getLowerText();

		if (upperCase) {
			key0401Button.setText(upperCaseText);
		} else {
			key0401Button.setText(lowerCaseText);
		}

	}

	/**
	 * Row 4, key 2: "B0402char" at Button0402Start + ButtonLineOffset on ButtonLine4.
	 */
	private JButton getKey0402Button() {

		if (key0402Button == null) {
			KeyDefinition keyDef = keyCharacters.get("B0402char");

			Integer button0402Start = Integer.valueOf(UIResources.getString("Button0402Start"));
			Integer buttonLine = Integer.valueOf(UIResources.getString("ButtonLine4"));

			Integer buttonSizeX = Integer.valueOf(UIResources.getString("ButtonSizeX"));
			Integer buttonSizeY = Integer.valueOf(UIResources.getString("ButtonSizeY"));
			key0402Button = new JButton();
			Integer buttonLineOffset = Integer
					.valueOf(UIResources.getString("ButtonLineOffset"));
			key0402Button.setBounds(new Rectangle(button0402Start.intValue()
					+ buttonLineOffset.intValue(), buttonLine.intValue(), buttonSizeX.intValue(),
					buttonSizeY.intValue()));
			Insets margin = new Insets(0, 0, 0, 0);
			key0402Button.setMargin(margin);
			key0402Button.setText(keyDef.getUpperText());
			key0402Button.setFont(KEY_FONT);
			key0402Button.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					insertKey(keyDef);
				}
			});
		}
		return key0402Button;
	}

	/**
	 * Relabels key 0402 from "B0402char" for the current case.
	 */
	private void refreshKey0402Text() {
		String upperCaseText = keyCharacters.get("B0402char").getUpperText();
		String lowerCaseText = keyCharacters.get("B0402char").getLowerText();

		if (upperCase) {
			key0402Button.setText(upperCaseText);
		} else {
			key0402Button.setText(lowerCaseText);
		}

	}

	/**
	 * Row 4, key 3: "B0403char" at Button0403Start + ButtonLineOffset on ButtonLine4.
	 */
	private JButton getKey0403Button() {

		if (key0403Button == null) {
			KeyDefinition keyDef = keyCharacters.get("B0403char");

			Integer button0403Start = Integer.valueOf(UIResources.getString("Button0403Start"));
			Integer buttonLine = Integer.valueOf(UIResources.getString("ButtonLine4"));

			Integer buttonSizeX = Integer.valueOf(UIResources.getString("ButtonSizeX"));
			Integer buttonSizeY = Integer.valueOf(UIResources.getString("ButtonSizeY"));
			key0403Button = new JButton();
			Integer buttonLineOffset = Integer
					.valueOf(UIResources.getString("ButtonLineOffset"));
			key0403Button.setBounds(new Rectangle(button0403Start.intValue()
					+ buttonLineOffset.intValue(), buttonLine.intValue(), buttonSizeX.intValue(),
					buttonSizeY.intValue()));
			Insets margin = new Insets(0, 0, 0, 0);
			key0403Button.setMargin(margin);
			key0403Button.setText(keyDef.getUpperText());
			key0403Button.setFont(KEY_FONT);
			key0403Button.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					insertKey(keyDef);
				}
			});
		}
		return key0403Button;
	}

	/**
	 * Relabels key 0403 from "B0403char" for the current case.
	 */
	private void refreshKey0403Text() {
		String upperCaseText = keyCharacters.get("B0403char").getUpperText();
		String lowerCaseText = keyCharacters.get("B0403char").getLowerText();

		if (upperCase) {
			key0403Button.setText(upperCaseText);
		} else {
			key0403Button.setText(lowerCaseText);
		}

	}

	/**
	 * Row 4, key 4: "B0404char" at Button0404Start + ButtonLineOffset on ButtonLine4.
	 */
	private JButton getKey0404Button() {

		if (key0404Button == null) {
			KeyDefinition keyDef = keyCharacters.get("B0404char");

			Integer button0404Start = Integer.valueOf(UIResources.getString("Button0404Start"));
			Integer buttonLine = Integer.valueOf(UIResources.getString("ButtonLine4"));

			Integer buttonSizeX = Integer.valueOf(UIResources.getString("ButtonSizeX"));
			Integer buttonSizeY = Integer.valueOf(UIResources.getString("ButtonSizeY"));
			key0404Button = new JButton();
			Integer buttonLineOffset = Integer
					.valueOf(UIResources.getString("ButtonLineOffset"));
			key0404Button.setBounds(new Rectangle(button0404Start.intValue()
					+ buttonLineOffset.intValue(), buttonLine.intValue(), buttonSizeX.intValue(),
					buttonSizeY.intValue()));
			Insets margin = new Insets(0, 0, 0, 0);
			key0404Button.setMargin(margin);
			key0404Button.setText(keyDef.getUpperText());
			key0404Button.setFont(KEY_FONT);
			key0404Button.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					insertKey(keyDef);
				}
			});
		}
		return key0404Button;
	}

	/**
	 * Relabels key 0404 from "B0404char" for the current case.
	 */
	private void refreshKey0404Text() {
		String upperCaseText = keyCharacters.get("B0404char").getUpperText();
		String lowerCaseText = keyCharacters.get("B0404char").getLowerText();

		if (upperCase) {
			key0404Button.setText(upperCaseText);
		} else {
			key0404Button.setText(lowerCaseText);
		}

	}

	/**
	 * Row 4, key 5: "B0405char" at Button0405Start + ButtonLineOffset on ButtonLine4.
	 */
	private JButton getKey0405Button() {

		if (key0405Button == null) {
			KeyDefinition keyDef = keyCharacters.get("B0405char");

			Integer button0405Start = Integer.valueOf(UIResources.getString("Button0405Start"));
			Integer buttonLine = Integer.valueOf(UIResources.getString("ButtonLine4"));

			Integer buttonSizeX = Integer.valueOf(UIResources.getString("ButtonSizeX"));
			Integer buttonSizeY = Integer.valueOf(UIResources.getString("ButtonSizeY"));
			key0405Button = new JButton();
			Integer buttonLineOffset = Integer
					.valueOf(UIResources.getString("ButtonLineOffset"));
			key0405Button.setBounds(new Rectangle(button0405Start.intValue()
					+ buttonLineOffset.intValue(), buttonLine.intValue(), buttonSizeX.intValue(),
					buttonSizeY.intValue()));
			Insets margin = new Insets(0, 0, 0, 0);
			key0405Button.setMargin(margin);
			key0405Button.setText(keyDef.getUpperText());
			key0405Button.setFont(KEY_FONT);
			key0405Button.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					insertKey(keyDef);
				}
			});
		}
		return key0405Button;
	}

	/**
	 * Relabels key 0405 from "B0405char" for the current case.
	 */
	private void refreshKey0405Text() {
		String upperCaseText = keyCharacters.get("B0405char").getUpperText();
		String lowerCaseText = keyCharacters.get("B0405char").getLowerText();

		if (upperCase) {
			key0405Button.setText(upperCaseText);
		} else {
			key0405Button.setText(lowerCaseText);
		}

	}

	/**
	 * Row 4, key 6: "B0406char" at Button0406Start + ButtonLineOffset on ButtonLine4.
	 */
	private JButton getKey0406Button() {

		if (key0406Button == null) {
			KeyDefinition keyDef = keyCharacters.get("B0406char");

			Integer button0406Start = Integer.valueOf(UIResources.getString("Button0406Start"));
			Integer buttonLine = Integer.valueOf(UIResources.getString("ButtonLine4"));

			Integer buttonSizeX = Integer.valueOf(UIResources.getString("ButtonSizeX"));
			Integer buttonSizeY = Integer.valueOf(UIResources.getString("ButtonSizeY"));
			key0406Button = new JButton();
			Integer buttonLineOffset = Integer
					.valueOf(UIResources.getString("ButtonLineOffset"));
			key0406Button.setBounds(new Rectangle(button0406Start.intValue()
					+ buttonLineOffset.intValue(), buttonLine.intValue(), buttonSizeX.intValue(),
					buttonSizeY.intValue()));
			Insets margin = new Insets(0, 0, 0, 0);
			key0406Button.setMargin(margin);
			key0406Button.setText(keyDef.getUpperText());
			key0406Button.setFont(KEY_FONT);
			key0406Button.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					insertKey(keyDef);
				}
			});
		}
		return key0406Button;
	}

	/**
	 * Relabels key 0406 from "B0406char" for the current case.
	 */
	private void refreshKey0406Text() {
		String upperCaseText = keyCharacters.get("B0406char").getUpperText();
		String lowerCaseText = keyCharacters.get("B0406char").getLowerText();

		if (upperCase) {
			key0406Button.setText(upperCaseText);
		} else {
			key0406Button.setText(lowerCaseText);
		}

	}

	/**
	 * Row 4, key 7: "B0407char" at Button0407Start + ButtonLineOffset on ButtonLine4.
	 */
	private JButton getKey0407Button() {

		if (key0407Button == null) {
			KeyDefinition keyDef = keyCharacters.get("B0407char");

			Integer button0407Start = Integer.valueOf(UIResources.getString("Button0407Start"));
			Integer buttonLine = Integer.valueOf(UIResources.getString("ButtonLine4"));

			Integer buttonSizeX = Integer.valueOf(UIResources.getString("ButtonSizeX"));
			Integer buttonSizeY = Integer.valueOf(UIResources.getString("ButtonSizeY"));
			key0407Button = new JButton();
			Integer buttonLineOffset = Integer
					.valueOf(UIResources.getString("ButtonLineOffset"));
			key0407Button.setBounds(new Rectangle(button0407Start.intValue()
					+ buttonLineOffset.intValue(), buttonLine.intValue(), buttonSizeX.intValue(),
					buttonSizeY.intValue()));
			Insets margin = new Insets(0, 0, 0, 0);
			key0407Button.setMargin(margin);
			key0407Button.setText(keyDef.getUpperText());
			key0407Button.setFont(KEY_FONT);
			key0407Button.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					insertKey(keyDef);
				}
			});
		}
		return key0407Button;
	}

	/**
	 * Relabels key 0407 from "B0407char" for the current case.
	 */
	private void refreshKey0407Text() {
		String upperCaseText = keyCharacters.get("B0407char").getUpperText();
		String lowerCaseText = keyCharacters.get("B0407char").getLowerText();

		if (upperCase) {
			key0407Button.setText(upperCaseText);
		} else {
			key0407Button.setText(lowerCaseText);
		}

	}

	/**
	 * Row 4, key 8: "B0408char" at Button0408Start + ButtonLineOffset on ButtonLine4.
	 */
	private JButton getKey0408Button() {

		if (key0408Button == null) {
			KeyDefinition keyDef = keyCharacters.get("B0408char");

			Integer button0408Start = Integer.valueOf(UIResources.getString("Button0408Start"));
			Integer buttonLine = Integer.valueOf(UIResources.getString("ButtonLine4"));

			Integer buttonSizeX = Integer.valueOf(UIResources.getString("ButtonSizeX"));
			Integer buttonSizeY = Integer.valueOf(UIResources.getString("ButtonSizeY"));
			key0408Button = new JButton();
			Integer buttonLineOffset = Integer
					.valueOf(UIResources.getString("ButtonLineOffset"));
			key0408Button.setBounds(new Rectangle(button0408Start.intValue()
					+ buttonLineOffset.intValue(), buttonLine.intValue(), buttonSizeX.intValue(),
					buttonSizeY.intValue()));
			Insets margin = new Insets(0, 0, 0, 0);
			key0408Button.setMargin(margin);
			key0408Button.setText(keyDef.getUpperText());
			key0408Button.setFont(KEY_FONT);
			key0408Button.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					insertKey(keyDef);
				}
			});
		}
		return key0408Button;
	}

	/**
	 * Relabels key 0408 from "B0408char" for the current case.
	 */
	private void refreshKey0408Text() {
		String upperCaseText = keyCharacters.get("B0408char").getUpperText();
		String lowerCaseText = keyCharacters.get("B0408char").getLowerText();

		if (upperCase) {
			key0408Button.setText(upperCaseText);
		} else {
			key0408Button.setText(lowerCaseText);
		}

	}

	/**
	 * Row 4, key 9: "B0409char" at Button0409Start + ButtonLineOffset on ButtonLine4.
	 */
	private JButton getKey0409Button() {

		if (key0409Button == null) {
			KeyDefinition keyDef = keyCharacters.get("B0409char");

			Integer button0409Start = Integer.valueOf(UIResources.getString("Button0409Start"));
			Integer buttonLine = Integer.valueOf(UIResources.getString("ButtonLine4"));

			Integer buttonSizeX = Integer.valueOf(UIResources.getString("ButtonSizeX"));
			Integer buttonSizeY = Integer.valueOf(UIResources.getString("ButtonSizeY"));
			key0409Button = new JButton();
			Integer buttonLineOffset = Integer
					.valueOf(UIResources.getString("ButtonLineOffset"));
			key0409Button.setBounds(new Rectangle(button0409Start.intValue()
					+ buttonLineOffset.intValue(), buttonLine.intValue(), buttonSizeX.intValue(),
					buttonSizeY.intValue()));
			Insets margin = new Insets(0, 0, 0, 0);
			key0409Button.setMargin(margin);
			key0409Button.setText(keyDef.getUpperText());
			key0409Button.setFont(KEY_FONT);
			key0409Button.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					insertKey(keyDef);
				}
			});
		}
		return key0409Button;
	}

	/**
	 * Relabels key 0409 from "B0409char" for the current case.
	 */
	private void refreshKey0409Text() {
		String upperCaseText = keyCharacters.get("B0409char").getUpperText();
		String lowerCaseText = keyCharacters.get("B0409char").getLowerText();

		if (upperCase) {
			key0409Button.setText(upperCaseText);
		} else {
			key0409Button.setText(lowerCaseText);
		}

	}

	/**
	 * Row 4, key 10, the last key of that row: "B0410char" at Button0410Start + ButtonLineOffset
	 * on ButtonLine4.
	 */
	private JButton getKey0410Button() {

		if (key0410Button == null) {
			KeyDefinition keyDef = keyCharacters.get("B0410char");

			Integer button0410Start = Integer.valueOf(UIResources.getString("Button0410Start"));
			Integer buttonLine = Integer.valueOf(UIResources.getString("ButtonLine4"));

			Integer buttonSizeX = Integer.valueOf(UIResources.getString("ButtonSizeX"));
			Integer buttonSizeY = Integer.valueOf(UIResources.getString("ButtonSizeY"));
			key0410Button = new JButton();
			Integer buttonLineOffset = Integer
					.valueOf(UIResources.getString("ButtonLineOffset"));
			key0410Button.setBounds(new Rectangle(button0410Start.intValue()
					+ buttonLineOffset.intValue(), buttonLine.intValue(), buttonSizeX.intValue(),
					buttonSizeY.intValue()));
			Insets margin = new Insets(0, 0, 0, 0);
			key0410Button.setMargin(margin);
			key0410Button.setText(keyDef.getUpperText());
			key0410Button.setFont(KEY_FONT);
			key0410Button.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					insertKey(keyDef);
				}
			});
		}
		return key0410Button;
	}

	/**
	 * Relabels key 0410 from "B0410char" for the current case.
	 */
	private void refreshKey0410Text() {
		String upperCaseText = keyCharacters.get("B0410char").getUpperText();
		String lowerCaseText = keyCharacters.get("B0410char").getLowerText();

		if (upperCase) {
			key0410Button.setText(upperCaseText);
		} else {
			key0410Button.setText(lowerCaseText);
		}

	}

	/**
	 * Makes a new Save button on every call, stores it in the static field that the focus order
	 * reads, and wraps it in a centred FlowLayout row with 20-pixel horizontal and 5-pixel
	 * vertical gaps.
	 */
	protected JPanel createSaveButtonPanel() {
        savePasswordButton = WidgetFactory.createButton("Save Password");
        savePasswordButton.setPreferredSize(BUTTON_SIZE);
        savePasswordButton.setMinimumSize(BUTTON_SIZE);
        savePasswordButton.setMaximumSize(BUTTON_SIZE);
        savePasswordButton.addActionListener(new java.awt.event.ActionListener() {
        	public void actionPerformed(ActionEvent e) {
                // Runs the same validation and save as the keyboard's ENTER key.
                savePassword();
            }
		});

         FlowLayout layout = new FlowLayout(FlowLayout.CENTER, 20, 5);
         JPanel panel = new JPanel(layout);
         panel.setOpaque(false);
         panel.add(savePasswordButton);
         return panel;
    }

	/**
	 * Checks the entries in a fixed order and stops at the first failure: empty new password,
	 * empty confirmation, confirmation over 255 characters, mismatch, fewer than 5 characters, no
	 * digit. Only then does it store the password locally, upload the user and switch to the login
	 * screen.
	 */
	private void savePassword() {
	    // Reads the fields directly, so text typed on a physical keyboard counts as well as
	    // keyboard-button input.
	    char[] chars = newPasswordField.getPassword();
	    char[] confirmChars = confirmPasswordField.getPassword();
	    String password = String.valueOf(chars);
	    String confirm = String.valueOf(confirmChars);

	    // An empty new-password field only shows a prompt; unlike the other failures it does not
	    // clear the fields.
	    if (password != null && password.length() != 0) {
	        if (confirm != null && confirm.length() != 0) {
	            // The 255 limit is checked on the confirmation; a long new password paired with a
	            // short confirmation fails at the mismatch check instead.
	            if (confirm.length() > 255) {
	                // Each message follows the same steps: take the frame's current glass pane,
	                // pass it to showMessage, then set it back on the frame and make it visible.
	                Component glassPane = FastCatController.getMainFrame().getGlassPane();
	                String msg2show = "The password must be a maximum of 255 characters.  " +
	                                  "Please enter a new password.";
	                WidgetFactory.showMessage(msg2show, "Invalid Password Length", JOptionPane.PLAIN_MESSAGE, glassPane);
	                FastCatController.getMainFrame().setGlassPane(glassPane);
	                FastCatController.getMainFrame().getGlassPane().setVisible(true);
	                // Clears both fields and their copies and returns focus to the new-password
	                // field for a fresh try.
	                clearPasswords();
	            } else if (! password.equals(confirm)) {
	                Component glassPane = FastCatController.getMainFrame().getGlassPane();
	                String msg2show = "The passwords do not match.  " +
	                                  "Please enter the same password in both fields.";
	                WidgetFactory.showMessage(msg2show, "Password Mismatch", JOptionPane.PLAIN_MESSAGE, glassPane);
	                FastCatController.getMainFrame().setGlassPane(glassPane);
	                FastCatController.getMainFrame().getGlassPane().setVisible(true);
	                clearPasswords();
	            } else if (password.length() < 5) {
	                Component glassPane = FastCatController.getMainFrame().getGlassPane();
	                String msg2show = "The password must be at least 5 characters.  " +
	                                  "Please enter a new password.";
	                WidgetFactory.showMessage(msg2show, "Invalid Password Length", JOptionPane.PLAIN_MESSAGE, glassPane);
	                FastCatController.getMainFrame().setGlassPane(glassPane);
	                FastCatController.getMainFrame().getGlassPane().setVisible(true);
	                clearPasswords();
	            } else {
	                // Character.isDigit accepts any Unicode decimal digit, not only 0 to 9; for
	                // example "abcde" fails below while "abcd1" passes.
	                boolean hasDigit = false;
	                for (char c : chars) {
	                	if (Character.isDigit(c)) {
	                		hasDigit = true;
	                		break;
	                	}
	                }
	                if (! hasDigit) {
		                Component glassPane = FastCatController.getMainFrame().getGlassPane();
		                String msg2show = "The password must contain at least 1 number.  " +
		                                  "Please enter a new password.";
		                WidgetFactory.showMessage(msg2show, "Invalid Password structure", JOptionPane.PLAIN_MESSAGE, glassPane);
		                FastCatController.getMainFrame().setGlassPane(glassPane);
		                FastCatController.getMainFrame().getGlassPane().setVisible(true);
		                clearPasswords();
	                } else {
		                // The password is stored through FtUserService before any server contact;
		                // a null id is treated as a failed save below.
		                Integer userId = FtUserService.updatePassword(userName, password);
		                if (logger.isInfoEnabled()) {
		                    logger.info("ChangeDefaultPasswordPanel.doSavePassword - committed " +
		                                "new password for user id = [" + userId+ "]");
		                }
		                // The && skips the upload when no id came back, so a null id never reaches
		                // intValue.
		                boolean userUploaded = userId != null && uploadUserToServer(userId.intValue());
		                // On a failed save the fields are kept, so the user can press Save again
		                // without retyping.
		                if (userId == null || ! userUploaded) {
		                    Component glassPane = FastCatController.getMainFrame().getGlassPane();
		                    String msg2show = "An error occurred while trying to save the password. " +
		                                      "Please try again.";
		                    WidgetFactory.showMessage(msg2show, "Save Password Error", JOptionPane.PLAIN_MESSAGE, glassPane);
		                    FastCatController.getMainFrame().setGlassPane(glassPane);
		                    FastCatController.getMainFrame().getGlassPane().setVisible(true);
		                } else {
		                    // On success the login screen is shown for the same userName.
		                    FastCatController.doUIAction(ClientAction.SHOW_LOGIN, null, userName);
		                }
	                }
	            }
	        } else {
                // An empty confirmation prompts the user and clears both fields.
                Component glassPane = FastCatController.getMainFrame().getGlassPane();
                WidgetFactory.showMessage("Please confirm your password.", "Confirm Password", JOptionPane.PLAIN_MESSAGE, glassPane);
                FastCatController.getMainFrame().setGlassPane(glassPane);
                FastCatController.getMainFrame().getGlassPane().setVisible(true);
                clearPasswords();
	        }
	    } else {
            // An empty new-password field prompts the user and leaves any confirmation text in
            // place.
            Component glassPane = FastCatController.getMainFrame().getGlassPane();
            WidgetFactory.showMessage("Enter a new password in the field.", "Enter Password", JOptionPane.PLAIN_MESSAGE, glassPane);
            FastCatController.getMainFrame().setGlassPane(glassPane);
            FastCatController.getMainFrame().getGlassPane().setVisible(true);
	    }
	}

	/**
	 * Reloads the user record by id, wraps it in a request of type 5016 and sends it to the URL
	 * held in the fastcat.server.url system property; returns false on a missing user, a response
	 * type of 0 or any exception, and true for any other response type.
	 */
	private boolean uploadUserToServer(int userId) {
		try {
	        FtUserBean user = FtUserService.findById(userId);
	        // A user that cannot be found counts as a failure, and the server is not contacted.
	        if (user == null) return false;

	        RequestFtUserBean req = new RequestFtUserBean();
	        req.setRequestType(5016);
	        req.setBean(user);

	        // The response type alone decides the result; no other part of the response is read.
	        switch (ServerConnector.sendRequest(System.getProperty("fastcat.server.url"), req, null, true)
	        		.getResponseType()) {
	           case 0:
	               logger.error("ChangeDefaultPassword.uploadUserToServer -- "+
	                            "error occurred during upload to server.");
	               return false;
	           // Type 1 falls through to default, so every type except 0 counts as success.
	           case 1:
	           default:
	               return true;
	        }
		} catch (Exception ex) {
			logger.equals(ex);
			// Any exception from the lookup or the send ends as false, which savePassword reports
			// as a save error.
			return false;
		}
	}

	/**
	 * Passing null to resetForUser keeps the current userName while emptying both fields.
	 */
	public void clearPasswords() {
	    resetForUser(null);
	}

	/**
	 * Sets a new account only when the name is non-null, then empties both fields and their copies
	 * and focuses the new-password field; both fields must already have been built.
	 */
	public void resetForUser(String userName) {
	    if (userName != null) this.userName = userName;
	    newPasswordField.setText("");
	    confirmPasswordField.setText("");
	    newPassword = "";
	    confirmPassword = "";
	    newPasswordField.requestFocusInWindow();
	}

	// Clickable arrow that shows or hides the on-screen keyboard.
	public class ArrowToggle extends JPanel {
		/**
		 * False until the strip is clicked; while true the keyboard card is attached below the
		 * strip.
		 */
		boolean pressed;

		/**
		 * Returned as the minimum, preferred and maximum size, so the vertical BoxLayout gives the
		 * strip a fixed 680x14 band.
		 */
		Dimension arrowSize = new Dimension(680, 14);

		/**
		 * Half of the 14-pixel strip height; 7 is also the middle coordinate in both triangles
		 * below.
		 */
		final int arrowHalf = 7;
		/**
		 * Vertices (1,7), (7,13) and (13,7) form a triangle pointing down, drawn while pressed.
		 */
		int[] downArrowXs = { 1, 7, 13 };
		int[] downArrowYs = { 7, 13, 7 };
		/**
		 * Vertices (1,1), (1,13) and (7,7), drawn while not pressed.
		 */
		int[] upArrowXs = { 1, 1, 7 };
		int[] upArrowYs = { 1, 1 + 12, 7 };
		Polygon downArrow = new Polygon(downArrowXs, downArrowYs, 3);
		Polygon upArrow = new Polygon(upArrowXs, upArrowYs, 3);

		/**
		 * setPressed(false) runs updateKeyboardCard during construction; on the first build its
		 * guard returns early because keyboardToggle is still null at that moment.
		 */
		public ArrowToggle() {
			setPressed(false);
			setOpaque(false);
			// A click anywhere in the strip toggles it, not only on the triangle.
			addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent mouseEvent) {
					toggle();
				}
			});
		}

		/**
		 * Inverts the state through setPressed so the keyboard is shown or hidden in the same
		 * step.
		 */
		public void toggle() {
			setPressed(!isPressed());
		}

		public boolean isPressed() {
			return pressed;
		}

		/**
		 * Every state change goes through here and immediately attaches or detaches the keyboard
		 * card, so the drawn arrow and the keyboard cannot drift apart.
		 */
		public void setPressed(boolean pressed) {
			this.pressed = pressed;
			updateKeyboardCard();
		}

		public Dimension getMinimumSize() {
			return arrowSize;
		}

		public Dimension getPreferredSize() {
			return arrowSize;
		}

		public Dimension getMaximumSize() {
			return arrowSize;
		}

		/**
		 * Overrides paint itself and draws only one gray triangle; with the panel non-opaque,
		 * everything else shows through from behind.
		 */
		public void paint(Graphics g) {
			g.setColor(Color.gray);

			if (isPressed()) {
				g.fillPolygon(downArrow);
			} else {
				g.fillPolygon(upArrow);
			}
		}

	}
}
