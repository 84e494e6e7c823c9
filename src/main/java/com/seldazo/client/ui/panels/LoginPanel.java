/*
 * Shows the login screen: a logo, username and password fields, a row of action buttons, and an
 * on-screen keyboard whose keys insert text at the caret of whichever field last had focus.
 * doLogin checks the form and then hands off to a BackgroundTask. Online, that task sends a salted
 * hash of the password, caches the returned user and that user's projects, and may upgrade the
 * seat license. Offline, it compares the password with the locally stored hash. The runInAwt half
 * then shows the failure message or sends the controller to the change-password, version or
 * login-successful action. Many widgets live in static fields built lazily once, so buildMainPanel
 * must load keyDefinitions before any key button is created.
 */
package com.seldazo.client.ui.panels;

import com.seldazo.client.controller.ClientAction;
import com.seldazo.client.controller.FastCatController;
import com.seldazo.client.launch.FastCatApplication;
import com.seldazo.client.service.license.SeatLicenseService;
import com.seldazo.client.session.UserSession;
import com.seldazo.client.ui.widgets.InputDialog;
import com.seldazo.client.ui.widgets.WidgetFactory;
import com.seldazo.client.ui.widgets.keyboard.KeyDefinition;
import com.seldazo.client.ui.widgets.keyboard.KeyLayoutLoader;
import com.seldazo.client.ui.widgets.keyboard.SlideMask;
import com.seldazo.client.focus.FocusOrderPolicy;
import com.seldazo.client.core.worker.BackgroundTask;
import com.seldazo.common.beans.persist.DeviceHistoryBean;
import com.seldazo.common.beans.persist.FtClientSeatBean;
import com.seldazo.common.beans.persist.FtUserBean;
import com.seldazo.common.beans.persist.FtUserProjectBean;
import com.seldazo.common.beans.persist.PublishableSummaryBean;
import com.seldazo.common.beans.request.RequestDeviceHistoryBean;
import com.seldazo.common.beans.request.RequestSummaryBean;
import com.seldazo.common.beans.response.ErrorResponseBean;
import com.seldazo.common.beans.response.ResponseBean;
import com.seldazo.common.beans.response.ResponseFtClientSeatBean;
import com.seldazo.common.beans.response.ResponseFtUserBean;
import com.seldazo.common.beans.response.ResponseProjectBean;
import com.seldazo.common.net.client.ResponseTypeNames;
import com.seldazo.common.net.client.ServerConnector;
import com.seldazo.common.drawing.FtUserService;
import com.seldazo.common.drawing.ProjectDao;
import com.seldazo.common.ui.widgets.BaseContentPanel;
import com.seldazo.common.util.EmailValidator;
import com.seldazo.common.util.LicenseState;
import com.seldazo.common.util.NumberUtil;
import com.seldazo.common.util.TimeFormatter;
import com.seldazo.common.util.config.ClientMode;
import com.seldazo.common.util.security.PasswordHasher;
import com.seldazo.resources.i18n.UIResources;
import com.seldazo.resources.images.ImageManager;
import com.seldazo.resources.utils.FT_ResourceUtils;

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
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Extends BaseContentPanel and supplies its content through getMainContentPanel. The panel is also
 * its own ActionListener, so the slide timer created in startKeyboardAnimation calls back into
 * this instance's actionPerformed on every tick.
 */
@SuppressWarnings("serial")
public class LoginPanel extends BaseContentPanel implements ActionListener {
    
    private static Logger LOG = Logger.getLogger(LoginPanel.class);
    
    /**
     * Id of the user picked by the last successful login or password-reset response. It is static
     * so getCurrentUserId works without an instance, and it stays 0 until one of those background
     * tasks sets it.
     */
    private static int currentUserId;
    
    /**
     * Shared by the letter keys and Enter. Backspace derives a 12-point copy because its label is
     * longer.
     */
    private static final Font BUTTON_FONT = new Font("Arial",  Font.BOLD, 14);
    /**
     * Fixed size of the keyboard panel. With a null layout the panel cannot work out its own size,
     * so preferred, minimum and maximum are all pinned to this value.
     */
    private static final Dimension PANEL_SIZE = new Dimension(640, 190);
    /**
     * Size pinned on every login-row button so the FlowLayout row keeps them equal, each 75 by 30
     * pixels.
     */
    private static final Dimension BUTTON_SIZE = new Dimension(75, 30);
    public static final String CARD_KEYBOARD = "keyboard";
    public static final String CARD_ANIMATION = "animation";
    public static final String CARD_BLANK = "blank";
    /**
     * Possible values of focusedField. While it is FOCUS_NONE, before either text field has gained
     * focus, keyboard keys change nothing.
     */
    private static final int FOCUS_NONE = -1;
    private static final int FOCUS_USERNAME = 0;
    private static final int FOCUS_PASSWORD = 1;
    
    /**
     * Set true at the start of each doLogin and cleared by any failing check in the background
     * half. runInAwt reads it to choose between the error dialog and the next screen.
     */
    private boolean loginValid;
    /**
     * True only when the local cache already holds the user but with no stored password hash. A
     * successful online login then goes to the change-password screen instead of the normal next
     * screen.
     */
    private boolean firstLogin;
    /**
     * Records the last of the two text fields to gain focus. focusLost does nothing, so a click on
     * a keyboard button, which takes focus, still edits the field that was active before.
     */
    private int focusedField = FOCUS_NONE;
    private JButton loginButton;
    private JButton exitButton;
    private JButton refreshButton;
    private JButton clearButton;
    private JButton forgotButton;
    
    /**
     * Working copies of the field contents. doLogin refreshes them from the fields and the
     * background task reads them from there; clearLoginFields and resetForm set both to null.
     */
    private String username;
    private String password;
    
    /**
     * Recomputed from the DefaultTextOrientation resource each time a text field is built. Only
     * the exact value RIGHT_TO_LEFT switches it; any other value gives left-to-right.
     */
    private ComponentOrientation textOrientation =ComponentOrientation.LEFT_TO_RIGHT;
    /**
     * Static so isKeyboardVisible can be called without an instance. It is null until
     * buildMainPanel runs, and isKeyboardVisible needs it set.
     */
    private static KeyboardToggle keyboardToggle;

    @Override
    protected String getTitle() {
        return "";
    }
    
    /**
     * Runs the missing-file scan of a fixed library folder off the event thread and logs the
     * result and the elapsed time. The connection-test button stays disabled until runInAwt
     * re-enables it, so the button cannot start a second scan meanwhile. That button exists only
     * when buildLoginButtons ran in rendering mode, and it is the only place this method is wired.
     */
    protected void scanLibFolder() {
        connectionTestButton.setEnabled(false);
        new BackgroundTask() {
            @Override
            protected void runInBackground() throws RuntimeException {
                // Wall-clock timing. For example, a start of 1000 and a finish of 3500 pass 2500
                // ms to TimeFormatter.
                long start = System.currentTimeMillis();
                LOG.error("LoginPanel.doButtonDev01() ---> missing ["
                        + FT_ResourceUtils.scanLibFolderForMissingFiles("C:\\Program Files\\ACME\\client\\system\\lib")
                        + "] before updates...");
                long finish = System.currentTimeMillis();
                LOG.error("Completed in: " + TimeFormatter.formatDuration(finish - start));
            }
            @Override
            protected void runInAwt() throws RuntimeException {
                connectionTestButton.setEnabled(true);
            }
        }.execute();
    }
    
    /**
     * Aligns the database with the same library folder in the background. The All Users button is
     * disabled for the run and re-enabled in runInAwt, and like the scan it exists only in
     * rendering mode.
     */
    protected void alignDatabase() {
        allUsersButton.setEnabled(false);
        new BackgroundTask() {
            @Override
            protected void runInBackground() throws RuntimeException {
                long start = System.currentTimeMillis();
                FT_ResourceUtils.alignDatabaseWithLibFolder("C:\\Program Files\\ACME\\client\\system\\lib");
                long finish = System.currentTimeMillis();
                LOG.error("Completed in: " + TimeFormatter.formatDuration(finish - start));
            }
            @Override
            protected void runInAwt() throws RuntimeException {
                allUsersButton.setEnabled(true);
            }
        }.execute();
    }

    //-------------------------------------------------
    // Keyboard logic
    //-------------------------------------------------
    public void toggleCapsLock() {
        // Flips shiftActive, which starts true, then relabels every key from its KeyDefinition.
        // The labels and the text typed by insertKeyDefinition both read shiftActive, so a key
        // always types what it shows. Each refresh sets text on a cached button, so
        // buildKeyboardPanel must have run first.
        if (shiftActive) {
            shiftActive = false;
        } else {
            shiftActive = true;
        }

        // Now update the button texts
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
     * Reports the toggle state, not whether cardPanel is in mainPanel at this moment. The two
     * match because every setSelected call goes through updateKeyboardVisibility.
     */
    public static boolean isKeyboardVisible() {
        return keyboardToggle.isSelected();
    }
    
    //--LOGIN CONTROLS----------------------------------------
    private JTextField getUsernameField() {
        // Builds the field once into the static usernameField at a fixed 360x25 size with a bold
        // 16-point font. Gaining focus records FOCUS_USERNAME, which is what sends keyboard input
        // here.
        if (usernameField == null) {
            usernameField = new javax.swing.JTextField();
            usernameField.setMinimumSize(new Dimension(360,25));
            usernameField.setPreferredSize(new Dimension(360,25));
            usernameField.setMaximumSize(new Dimension(360,25));
            usernameField.setFont(new Font("Arial", Font.BOLD, 16));
            // Same orientation rule as the password field. The result is also stored in
            // textOrientation.
            if (UIResources.getString("DefaultTextOrientation").equals("RIGHT_TO_LEFT")) {
                textOrientation = ComponentOrientation.RIGHT_TO_LEFT;
            } else {
                textOrientation = ComponentOrientation.LEFT_TO_RIGHT;
            }
            usernameField.setComponentOrientation(textOrientation);
            usernameField.addFocusListener(new FocusListener() {
                @Override
                public void focusGained(FocusEvent e) {
                    focusedField = FOCUS_USERNAME;
                }

                @Override
                public void focusLost(FocusEvent e) {
                }
            });
        }
        // Enter typed in the field arrives as a keyTyped '\n' and starts the same doLogin used by
        // the login button and the on-screen Enter key.
        usernameField.addKeyListener(new KeyListener() {
            @Override
            public void keyPressed(KeyEvent e) {}
            @Override
            public void keyReleased(KeyEvent e) {}
            @Override
            public void keyTyped(KeyEvent evt) {
                if (evt.getKeyChar() == '\n') {
                    doLogin();
                }
            }            
        });
        return usernameField;
    }
    /**
     * Static and shared by every LoginPanel. loadSavedUsername, setUsername and the keyboard
     * handlers use it directly, so getUsernameField must have run before any of them.
     */
    private static javax.swing.JTextField usernameField = null;

    private JPasswordField getPasswordField() {
        // Built once with the same fixed size, font and orientation rule as the username field.
        // Gaining focus records FOCUS_PASSWORD so keyboard keys edit this field.
        if (passwordField == null) {
            passwordField = new javax.swing.JPasswordField();
            passwordField.setMinimumSize(new Dimension(360,25));
            passwordField.setPreferredSize(new Dimension(360,25));
            passwordField.setMaximumSize(new Dimension(360,25));
            passwordField.setFont(new Font("Arial", Font.BOLD, 16));
            if (UIResources.getString("DefaultTextOrientation").equals("RIGHT_TO_LEFT")) {
                textOrientation = ComponentOrientation.RIGHT_TO_LEFT;
            } else {
                textOrientation = ComponentOrientation.LEFT_TO_RIGHT;
            }
            passwordField.setComponentOrientation(textOrientation);
            passwordField.setEditable(true);
            passwordField.addFocusListener(new FocusListener() {
                @Override
                public void focusGained(FocusEvent e) {
                    focusedField = FOCUS_PASSWORD;
                }

                @Override
                public void focusLost(FocusEvent e) {
                }
            });
            // Inside the null check, so the Enter-to-login listener is attached once, when the
            // field is first built.
            passwordField.addKeyListener(new KeyListener() {
                @Override
                public void keyPressed(KeyEvent e) {}
                @Override
                public void keyReleased(KeyEvent e) {}
                @Override
                public void keyTyped(KeyEvent evt) {
                    if (evt.getKeyChar() == '\n') {
                        doLogin();
                    }
                }            
            });
        } 
        return passwordField;
    }
    /**
     * Static like usernameField; every reader of the password goes through getPassword on this
     * field.
     */
    private static JPasswordField passwordField = null;
    
    private static final long serialVersionUID = 1L;
    /**
     * Created only when FastCatController.isRendering() is true in buildLoginButtons; otherwise it
     * stays null.
     */
    private javax.swing.JButton connectionTestButton;
    private javax.swing.JButton allUsersButton;

    //--CONTROL BUTTONS----------------------------------------
    private JButton getSpaceButton() {
        // Placed absolutely from ButtonLine6, SpaceButtonStart and the SpaceButtonSize pair
        // because keyboardPanel has a null layout. A click inserts one literal space at the caret,
        // and shiftActive has no effect on it.
        if (spaceButton == null) {
            Integer row = Integer.valueOf(UIResources.getString("ButtonLine6"));
            Integer col = Integer.valueOf(UIResources.getString("SpaceButtonStart"));
            Integer width = Integer.valueOf(UIResources.getString("SpaceButtonSizeX"));
            Integer height = Integer.valueOf(UIResources.getString("SpaceButtonSizeY"));
            spaceButton = new JButton();
            spaceButton.setSize(new Dimension(width, height));
            spaceButton.setLocation(new Point(col, row));
            spaceButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    insertKeyText(" ");
                }
            });
        }
        return spaceButton;
    }
    private static JButton spaceButton = null;

    /**
     * Starts true to match the initial key labels, which are set from getUpperText. It is a boxed
     * Boolean, so the comparisons with true unbox it.
     */
    private static Boolean shiftActive = true;
    private static final int DIRECTION_SHOW = 1;
    private static final int DIRECTION_HIDE = -1;
    /**
     * Divisor that turns elapsed milliseconds into a 0..1 fraction, so a slide completes after one
     * second.
     */
    private static final float MILLIS_PER_SECOND = 1000f;
    /**
     * Tick interval of the slide timer. At 50 ms, a one-second slide takes about 20 ticks.
     */
    private static final int ANIMATION_DELAY_MS = 50;
    /**
     * Component whose height the mask is scaled against. actionPerformed reads it on every tick,
     * so it must be set before a slide runs.
     */
    private JComponent animationTarget = null;
    /**
     * Static holder of the keyboard card. showKeyboardPanel and hideKeyboardPanel add it to and
     * remove it from mainPanel.
     */
    private static JPanel cardPanel;
    private SlideMask slideMask;
    /**
     * Guard for actionPerformed: ticks that arrive while this is false return at once.
     */
    private boolean animating;
    /**
     * DIRECTION_SHOW grows the mask with time; any other value shrinks it.
     */
    private int animationDirection;
    /**
     * Created on first use in startKeyboardAnimation and reused after that.
     */
    private javax.swing.Timer animationTimer;
    private long animationStart;
    private JButton spareButton1;
    private JButton spareButton2;
    
    private JButton getCapsLockButton() {
        // Shares row ButtonLine6 with the space bar but has its own start and size resources. It
        // shows an icon, and a click runs toggleCapsLock, which relabels every letter key.
        if (capsLockButton == null) {
            Integer row = Integer.valueOf(UIResources.getString("ButtonLine6"));
            Integer col = Integer.valueOf(UIResources.getString("CapsLockButtonStart"));
            Integer width = Integer.valueOf(UIResources.getString("CapsLockButtonSizeX"));
            Integer height = Integer.valueOf(UIResources.getString("CapsLockButtonSizeY"));
            ImageIcon icon = ImageManager.loadImageIcon("caps_lock.gif");
            capsLockButton = new JButton(icon);
            capsLockButton.setSize(new Dimension(width, height));
            capsLockButton.setLocation(new Point(col, row));
            capsLockButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    toggleCapsLock();
                }
            });
        }
        return capsLockButton;
    }
    private static JButton capsLockButton = null;
    
    private JButton getOrientationToggleButton() {
        if (toggleOrientationButton == null) {
            Integer row = Integer.valueOf(UIResources.getString("ButtonLineTO"));
            Integer col = Integer.valueOf(UIResources.getString("TOButtonStart"));
            Integer width = Integer.valueOf(UIResources.getString("TOButtonSizeX"));
            Integer height = Integer.valueOf(UIResources.getString("TOButtonSizeY"));
            ImageIcon icon = ImageManager.loadImageIcon("left_right.gif");
            toggleOrientationButton = new JButton(icon);
            toggleOrientationButton.setSize(new Dimension(width, height));
            toggleOrientationButton.setLocation(new Point(col, row));
            toggleOrientationButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    ComponentOrientation currentOrientation = passwordField.getComponentOrientation();
                    if (currentOrientation.isLeftToRight()) {
                        passwordField.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
                    } else {
                        passwordField.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
                    }
                    
                    currentOrientation = usernameField.getComponentOrientation();
                    if (currentOrientation.isLeftToRight()) {
                        usernameField.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
                    } else {
                        usernameField.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
                    }
                }
            });
        }
        return toggleOrientationButton;
    }
    private static JButton toggleOrientationButton = null;

    private JButton getBackspaceButton() {
        // Deletes the character before the caret in the focused field by rebuilding the text from
        // two substrings. For example, abcd with caret 2 keeps a and cd, giving acd with the caret
        // at 1. With the caret at the end, abcd becomes abc. On an empty field or with the caret
        // at 0, substring(0, -1) throws, and the catch leaves the text as it was.
        if (backspaceButton == null) {
            Integer row = Integer.valueOf(UIResources.getString("ButtonLineBack"));
            Integer col = Integer.valueOf(UIResources.getString("BackButtonStart"));
            Integer width = Integer.valueOf(UIResources.getString("ButtonBackSizeX"));
            Integer height = Integer.valueOf(UIResources.getString("ButtonSizeY"));
            backspaceButton = new JButton("BACKSPACE");
            backspaceButton.setMargin(new Insets(0, 0, 0, 0));
            backspaceButton.setFont(BUTTON_FONT.deriveFont(12f));
            backspaceButton.setSize(new Dimension(width, height));
            backspaceButton.setLocation(new Point(col, row));
            backspaceButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Collects the shortened text; it stays empty if the substring call throws,
                    // and then setText is skipped.
                    StringBuffer buf = new StringBuffer();
                    if (focusedField == FOCUS_USERNAME) {
                        int caretPosition = usernameField.getCaretPosition();
                        username = usernameField.getText();

                        try {
                            if (caretPosition ==  username.length()) {
                                //trim the last character of username
                                buf.append(username.substring(0, username.length() - 1));  
                            } else {
                                String begin = username.substring(0, caretPosition - 1);
                                String end = username.substring(caretPosition, username.length());
                                buf.append(begin);
                                buf.append(end);
                            } 
                            usernameField.setText(buf.toString());

                        } catch(Exception ex) {
                            // nothing to delete when the field is empty or the caret is at the start
                        }
                        
                        // setText replaced the whole text, so the caret is put back one left of
                        // where it was, which is the position of the removed character. A caret of
                        // 0 stays at 0.
                        if (caretPosition > 0) {
                            usernameField.setCaretPosition(caretPosition -1);
                        } else {
                            usernameField.setCaretPosition(0);
                        }
                        // Gives focus back from the clicked keyboard button to the field so the
                        // caret stays visible and the next key press lands there.
                        usernameField.requestFocusInWindow();
                    } // end-of focus is on username
                    else if (focusedField == FOCUS_PASSWORD) {
                        int caretPosition = passwordField.getCaretPosition();
                        // getPassword returns a char array. It is copied to a String so the same
                        // substring logic applies, and the copy is also kept in password.
                        char[] pwd = passwordField.getPassword();
                        password =  String.valueOf(pwd);
                        try {
                            if (caretPosition == password.length()) {
                                //trim the last character of password
                                buf.append(password.substring(0, password.length() - 1));  
                            } else {
                                String begin = password.substring(0, caretPosition - 1);
                                String end = password.substring(caretPosition, password.length());
                                buf.append(begin);
                                buf.append(end);
                            } 
                            passwordField.setText(buf.toString());
                        } catch(Exception ex) {
                            // nothing to delete when the field is empty or the caret is at the start
                        }

                        if (caretPosition > 0) {
                            passwordField.setCaretPosition(caretPosition - 1);
                        } else {
                            passwordField.setCaretPosition(0);
                        }
                        // Returns focus to the password field for the same reason as for the
                        // username field.
                        passwordField.requestFocusInWindow();
                    } // end-of focus is on password
                }
            });
        }
        return backspaceButton;
    }
    private static JButton backspaceButton = null;

    private JButton getEnterButton() {
        // Uses the ButtonLineEnter row and the wide ButtonLgSizeX width. It starts the same
        // doLogin as the login button and Enter typed in either field.
        if (enterButton == null) {
            Integer row = Integer.valueOf(UIResources.getString("ButtonLineEnter"));
            Integer col = Integer.valueOf(UIResources.getString("EnterButtonStart"));
            Integer width = Integer.valueOf(UIResources.getString("ButtonLgSizeX"));
            Integer height = Integer.valueOf(UIResources.getString("ButtonSizeY"));
            enterButton = new JButton("ENTER");
            enterButton.setFont(BUTTON_FONT);
            enterButton.setSize(new Dimension(width, height));
            enterButton.setLocation(new Point(col, row));
            enterButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    doLogin();
                }
            });
        }
        return enterButton;
    }
    private static JButton enterButton = null;
    
    // ----------------------------------------------------------------------
    // UI layout
    //-----------------------------------------------------------------------
    private static JPanel mainPanel = null;
    /**
     * Null-layout panel holding every key button. It is built once by buildKeyboardPanel and
     * placed inside cardPanel.
     */
    private static JPanel keyboardPanel = null;
    public static final int FONT_SIZE = 14;
    /**
     * Keyed by names such as B0101char. buildMainPanel replaces it with the table from
     * KeyLayoutLoader on its first run. Every key getter and refresh method looks up its own name
     * here, and a missing name gives null and then a NullPointerException.
     */
    public static Hashtable<String, KeyDefinition> keyDefinitions = new Hashtable<String, KeyDefinition>();
    
    private JPanel buildMainPanel() {
        // Builds the whole login layout once into the static mainPanel, and later calls return the
        // same panel. Order matters: the key definitions load before buildKeyboardPanel reads
        // them, and the fields and login buttons exist before the focus-order vector is filled.
        if (mainPanel == null) {
            
            //load up the key definitions now
            keyDefinitions = KeyLayoutLoader.loadKeyDefinitions();
            
            // Build the main panel
            mainPanel = new JPanel();
            mainPanel.setOpaque(false);
            BoxLayout mainLayout = new BoxLayout(mainPanel, BoxLayout.Y_AXIS);
            mainPanel.setLayout(mainLayout);
            
            JLabel logo = new JLabel(ImageManager.loadBrandedImageIcon("welcome.logo.small.png"));
            JPanel logoPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
            logoPanel.add(logo);
            
            // Hidden shortcuts on the logo. Shift+Ctrl+click asks for a project number and starts
            // the repair tool; Alt+click asks for a support number and starts the upload tool.
            // Shift+Ctrl is tested first, so a click holding all three modifiers goes to repair.
            logoPanel.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    
                    //if we are holding down SHIFT and CTRL, fire up the Repair Tool
                    
                    if ((e.isShiftDown()) && (e.isControlDown())) {
                        
                        String projNumStr = JOptionPane.showInputDialog(null, 
                            "Please enter your Acme Project Number:", 
                            "Acme Project Repair Utility", JOptionPane.PLAIN_MESSAGE);
                        
                        // Cancel returns null and a blank entry is ignored. A non-numeric entry
                        // gets exactly one more prompt, and a second non-numeric or blank answer
                        // does nothing.
                        if ((projNumStr != null) && (projNumStr.trim().length() > 0)) {
                            
                            if (!NumberUtil.isNumeric(projNumStr)) {
                                projNumStr = JOptionPane.showInputDialog(null, 
                                    "##Project Numbers are only numeric##\n" + 
                                    "Please enter your Acme Project Number:", 
                                    "Acme Project Repair Utility", JOptionPane.PLAIN_MESSAGE);
                                if ((projNumStr != null) && (projNumStr.trim().length() > 0)) {
                                    
                                    if (NumberUtil.isNumeric(projNumStr)) {
                                        launchProjectRepair(projNumStr);
                                    }
                                }
                                
                            } else {
                                launchProjectRepair(projNumStr);
                            }
                        }
                        
                    } else if ((e.isAltDown())){
                        
                        String support = JOptionPane.showInputDialog(null, 
                            "Please enter your Acme Support Ticket number:", 
                            "Acme Support Ticket System", JOptionPane.PLAIN_MESSAGE);
                        
                        // Same rule as the project number: one re-prompt after a non-numeric
                        // entry, and silence after a second bad answer.
                        if ((support != null) && (support.trim().length() > 0)) {
                            
                            if (!NumberUtil.isNumeric(support)) {
                                support = JOptionPane.showInputDialog(null, 
                                    "##Support Tickets are only numeric##\n" + 
                                    "Please enter your Acme Support Ticket number:", 
                                    "Acme Support Ticket System", JOptionPane.PLAIN_MESSAGE);
                                if ((support != null) && (support.trim().length() > 0)) {
                                    
                                    if (NumberUtil.isNumeric(support)) {
                                        launchSupportUpload(support);
                                    }
                                }
                                
                            } else {
                                launchSupportUpload(support);
                            }
                        }
                    }
                }
            });
            
            //add the logo panel
            logoPanel.setOpaque(false);
            // All three sizes are pinned so BoxLayout keeps the logo strip at exactly 730 by 70.
            logoPanel.setMaximumSize(new Dimension(730, 70));
            logoPanel.setPreferredSize(new Dimension(730, 70));
            logoPanel.setMinimumSize(new Dimension(730, 70));
            mainPanel.add(logoPanel);
            mainPanel.add(Box.createRigidArea(new Dimension(0, 30)));
            
            //do username panel
            JPanel userNamePane = new JPanel(new FlowLayout(FlowLayout.LEFT));
            userNamePane.setOpaque(false);
            
            JLabel usernameLabel = new JLabel("Username:");
            usernameLabel.setHorizontalAlignment(SwingConstants.CENTER);
            usernameLabel.setFont(new Font("Arial", Font.BOLD, 16));
            userNamePane.add(usernameLabel);
             
            // The label sits in a FlowLayout pane, which uses its 450x25 preferred size.
            usernameLabel.setMinimumSize(new Dimension(450,25));
            usernameLabel.setPreferredSize(new Dimension(450,25));
            usernameLabel.setMaximumSize(new Dimension(450,25));
            
            mainPanel.add(userNamePane);
            
            // The field goes straight into the BoxLayout column. Its 360x25 maximum size stops
            // BoxLayout from stretching it across the panel width.
            mainPanel.add(getUsernameField());

            mainPanel.add(Box.createRigidArea(new Dimension(0, 20)));
            
            //do password panel
            JLabel passwordLabel = new JLabel("Password:");
            passwordLabel.setFont(new Font("Arial", Font.BOLD, 16));
            passwordLabel.setHorizontalAlignment(SwingConstants.CENTER);
            passwordLabel.setMinimumSize(new Dimension(450,25));
            passwordLabel.setPreferredSize(new Dimension(450,25));
            passwordLabel.setMaximumSize(new Dimension(450,25));
            
            JPanel passwordPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
            passwordPane.setOpaque(false);
            passwordPane.add(passwordLabel);
            
            mainPanel.add(passwordPane);
            mainPanel.add(getPasswordField());
            mainPanel.add(Box.createRigidArea(new Dimension(0, 20)));
            
            //Add the login control buttons
            mainPanel.add(buildLoginButtons());
            
            // Add the keyboard toggle
            keyboardToggle = new KeyboardToggle();
            // The toggle's constructor calls setSelected(false), which reaches
            // updateKeyboardVisibility while keyboardPanel is still null. That first call returns
            // early, so the keyboard starts hidden.
            mainPanel.add(keyboardToggle);
            
            // Builds all 50 key buttons. It runs after the toggle is added, so cardPanel later
            // lands below the toggle when showKeyboardPanel adds it.
            buildKeyboardPanel();
 
            //Prepare the card panel now
            cardPanel = new JPanel(new CardLayout());
            cardPanel.setOpaque(false);
            slideMask = new SlideMask();
            CardLayout cl = (CardLayout)(cardPanel.getLayout());
            JPanel blankPanel = new JPanel();
            blankPanel.setOpaque(false);
            // Only the keyboard card is registered here. cardPanel is not put into mainPanel until
            // the toggle is selected and showKeyboardPanel runs.
            cardPanel.add(keyboardPanel, CARD_KEYBOARD);
            cl.show(cardPanel, CARD_KEYBOARD);
            
            // Tab order for the form: username, password, then the login, exit, clear and refresh
            // buttons. The vector is filled after buildLoginButtons so those button fields are
            // already set.
            Vector<Component> components = new Vector<Component>(6);
            components.add(usernameField);
            components.add(passwordField);
            components.add(loginButton);
            components.add(exitButton);
            components.add(clearButton);
            components.add(refreshButton);
            focusPolicy = new FocusOrderPolicy(components);
            mainPanel.setFocusTraversalPolicy(focusPolicy);
            // A focus cycle root makes traversal stay inside mainPanel, so the given order wraps
            // around instead of leaving for the rest of the frame.
            mainPanel.setFocusCycleRoot(true);
            mainPanel.setFocusTraversalPolicyProvider(true);
        }

        return mainPanel;
    }
    
    protected void onStatusMessage(String message) {
    }
    
    private static FocusOrderPolicy focusPolicy;
    
    private void buildKeyboardPanel() {
        // Adds the 50 buttons: row one has twelve keys plus backspace, row two thirteen keys, row
        // three eleven keys plus Enter, and row four ten keys plus space and caps lock. With the
        // null layout each button keeps the bounds its getter set, so the order of the adds does
        // not decide placement.
        if (keyboardPanel == null) {
            keyboardPanel = new JPanel();
            keyboardPanel.setLayout(null);
            keyboardPanel.setOpaque(false);

            // Set the panel size
            keyboardPanel.setPreferredSize(PANEL_SIZE);
            keyboardPanel.setMinimumSize(PANEL_SIZE);
            keyboardPanel.setMaximumSize(PANEL_SIZE);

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
            keyboardPanel.add(getBackspaceButton(), null);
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
            keyboardPanel.add(getEnterButton(), null);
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
            keyboardPanel.add(getSpaceButton(), null);
            keyboardPanel.add(getCapsLockButton(), null);
        }
    }
    
    private void updateKeyboardVisibility() {
        // Returns early until both the panel and the toggle exist. This covers the call made from
        // the toggle's own constructor during buildMainPanel.
        if (keyboardPanel == null || keyboardToggle == null) {
            return;
        }

        boolean keyboardVisible = keyboardToggle.isSelected();

        if (keyboardVisible) {
            showKeyboardPanel();
        } else {
            hideKeyboardPanel();
        }
    }

    /**
     * Prefills the username from application.home/user.properties, which a successful login
     * writes. All lines are joined without separators, so a file with lines a and b gives ab.
     * Focus goes to the password field when the file exists and to the username field when it does
     * not.
     */
    public void loadSavedUsername() {
        StringBuilder sb = new StringBuilder();
        sb.append(System.getProperty("application.home"));
        sb.append(File.separator);
        sb.append("user.properties");  //it's a proprties file but we just write username
        File file = new File(sb.toString());
        if (file.exists()) {
            StringBuilder fileContents = new StringBuilder();
            try {
                BufferedReader br = new BufferedReader(new FileReader(sb.toString()));
                String line = null;
                
                // readLine drops line endings, so a trailing newline in the file never reaches the
                // field.
                while((line = br.readLine()) != null){
                    fileContents.append(line);
                }
                usernameField.setText(fileContents.toString());
                
                passwordField.requestFocusInWindow();
            } catch (IOException e) {
                LOG.error(e);
            }
        } else {
            usernameField.requestFocusInWindow();
        }
    }
    
    /**
     * Adds cardPanel as mainPanel's last child, below the toggle, then revalidates so the layout
     * makes room. Container.add first removes a component already in the container, so a repeated
     * call does not add it twice.
     */
    public void showKeyboardPanel() {
        try {
            mainPanel.add(cardPanel);
            mainPanel.revalidate();
        } catch (Exception e) {
            LOG.error("ERROR!!!", e);
        }
    }

    /**
     * Removing a component that is not a child does nothing, so hiding twice does no harm. The
     * revalidate call lets the layout reclaim the keyboard's space.
     */
    public void hideKeyboardPanel() {
        mainPanel.remove(cardPanel);
        revalidate();
    }
    
    public void focusUsernameField() {
        // Needs getUsernameField to have run, because it goes straight to the static field.
        usernameField.requestFocusInWindow();
    }

    private void startKeyboardAnimation() {
        slideMask.setTarget(animationTarget);
        CardLayout cl = (CardLayout)(cardPanel.getLayout());

        cl.show(cardPanel, CARD_ANIMATION);
        animationStart = System.currentTimeMillis();

        if (animationTimer == null) {
            animationTimer = new javax.swing.Timer(ANIMATION_DELAY_MS, this);
        }

        animating = true;
        animationTimer.start();
    }

    /**
     * The timer is stopped first, so no later tick can find animating still set.
     */
    private void stopKeyboardAnimation() {
        animationTimer.stop();
        animating = false;
    }
    
    /**
     * Timer tick. It sets the mask height from the fraction of one second that has passed since
     * animationStart. For example, at 250 ms complete is 0.25: a show over a 190-pixel target
     * gives (int)47.5 = 47, and a hide gives (int)142.5 = 142. At complete 1 the timer stops, and
     * then the keyboard card is shown or cardPanel is removed.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (!animating) {
            return;
        }

        float elapsed = System.currentTimeMillis() - animationStart;
        // Math.min caps the fraction at 1, so a late tick never asks for more than the full target
        // height.
        float complete = Math.min(1, elapsed / MILLIS_PER_SECOND);
        int maskHeight = 0;

        if (animationDirection == DIRECTION_SHOW) {
            maskHeight = (int) (complete * animationTarget.getHeight());
        } else {
            maskHeight = (int) ((1 - complete) * animationTarget.getHeight());
        }
        slideMask.setMaskHeight(maskHeight);
        slideMask.repaint();

        // The final tick has already set the mask to the full height or to 0 before the card is
        // swapped.
        if (complete >= 1) {
            stopKeyboardAnimation();
            if (animationDirection == DIRECTION_SHOW) {
                showKeyboardCard();
            } else {
                mainPanel.remove(cardPanel);
                revalidate();
            }

        }
    }

    private void showKeyboardCard() {
        // Switches the CardLayout back to the keyboard card and revalidates mainPanel so the real
        // keys are laid out again.
        CardLayout cl = (CardLayout)(cardPanel.getLayout());
        cl.show(cardPanel, CARD_KEYBOARD);
        mainPanel.revalidate();
    }

    public void setUsername(String username) {
        // Sets both the field and the working copy, so they agree without waiting for doLogin; the
        // field must already be built.
        usernameField.setText(username);
        this.username = username;
    }

    private void insertKeyText(String val) {
        // Used by the space bar. It inserts literal text whatever shiftActive is, and does nothing
        // while neither field has had focus.
        if (focusedField == FOCUS_USERNAME) {
            int caretPosition = usernameField.getCaretPosition();
            String text = buildTextWithInsert(val, caretPosition);
            usernameField.setText(text);
            username = usernameField.getText();
        } else if (focusedField == FOCUS_PASSWORD) {
            int caretPosition = passwordField.getCaretPosition();
            String text = buildTextWithInsert(val, caretPosition);
            passwordField.setText(text);
            // The stored copy is read back from the field after setText, so it matches exactly
            // what the field now holds.
            password = String.valueOf(passwordField.getPassword());
        }
    }

    /**
     * Reads the focused field's current text and splices val in at caretPosition. Its callers only
     * call it while focusedField is the username or the password field, so widgetText is always
     * set. For example, abc with caret 1 and val X gives a + X + bc = aXbc.
     */
    private String buildTextWithInsert(String val, int caretPosition) {
        String widgetText = null;
        if (focusedField == FOCUS_USERNAME) {
            widgetText = usernameField.getText();
        } else if (focusedField == FOCUS_PASSWORD) {
            widgetText = String.valueOf(passwordField.getPassword());
        }

        StringBuffer buf = new StringBuffer();
        // In an empty field the only caret position is 0, so val becomes the whole text.
        if (widgetText.length() == 0) {
            // Positions mean nothing
            buf.append(val);
        } else if (widgetText.length() == 1) {
            // Only one char, either before or after it's fine
            if (caretPosition == 0) {
                buf.append(val);
                buf.append(widgetText);
            } else {
                buf.append(widgetText);
                buf.append(val);
            }
        } else {
            // more than one char, tricky positioning
            if (caretPosition == 0) {
                // At beginning...just tack it on
                buf.append(val);
                buf.append(widgetText);
            } else if (caretPosition == widgetText.length()) {
                // At end...just pop it on
                buf.append(widgetText);
                buf.append(val);
            } else {
                // In the middle of things, split and slice
                String beginning = widgetText.substring(0, caretPosition);
                String trailing = widgetText.substring(caretPosition, widgetText.length());

                // Build them up with the new char in the middle
                buf.append(beginning);
                buf.append(val);
                buf.append(trailing);
            }
        }

        return buf.toString();
    }

    /**
     * Picks the key's upper text while shiftActive is true and its lower text otherwise, the same
     * test the refresh methods use for labels, then splices it in at the caret. For example, with
     * shiftActive false, a key whose lower text is q inserted into ab at caret 2 gives abq.
     */
    private void insertKeyDefinition(KeyDefinition keyDef) {
        if (focusedField == FOCUS_USERNAME) {
            int caretPosition = usernameField.getCaretPosition();
            if (shiftActive == true) {
                String text = buildTextWithInsert(keyDef.getUpperText(), caretPosition);
                usernameField.setText(text);
            } else {
                String text = buildTextWithInsert(keyDef.getLowerText(), caretPosition);
                usernameField.setText(text);
            }
            username = usernameField.getText();
        } else if (focusedField == FOCUS_PASSWORD) {
            int caretPosition = passwordField.getCaretPosition();
            if (shiftActive == true) {
                String text = buildTextWithInsert(keyDef.getUpperText(), caretPosition);
                passwordField.setText(text);
            } else {
                String text = buildTextWithInsert(keyDef.getLowerText(), caretPosition);
                passwordField.setText(text);
            }
            password = String.valueOf(passwordField.getPassword());
        }
    }

	/**
	 * Builds the key for B0101char once, at x Button01Start and y ButtonLine1, with the shared
	 * ButtonSizeX by ButtonSizeY size. Every resource goes through Integer.valueOf, so a missing
	 * or non-numeric value throws while the keyboard is being built. The label starts as the upper
	 * text because shiftActive starts true.
	 */
	private JButton getKey0101Button() {
		if (key0101Button == null) {
			// Declared final so the click listener can capture it. A missing entry is null and
			// fails at getUpperText below.
			final KeyDefinition keyDef = keyDefinitions.get("B0101char");
			Integer xStart = Integer.valueOf(UIResources.getString("Button01Start"));
			Integer yRow = Integer.valueOf(UIResources.getString("ButtonLine1"));
			Integer width = Integer.valueOf(UIResources.getString("ButtonSizeX"));
			Integer height = Integer.valueOf(UIResources.getString("ButtonSizeY"));

			key0101Button = new JButton();
			// Explicit bounds are the only placement under the null layout. For example, xStart
			// 10, row 5 and size 40x30 cover x 10 to 50 and y 5 to 35.
			key0101Button.setBounds(new Rectangle(xStart, yRow, width,
					height));
			// Zero insets let the label use the whole of a small key.
			Insets margin = new Insets(0, 0, 0, 0);
			key0101Button.setMargin(margin);
			key0101Button.setText(keyDef.getUpperText());
			key0101Button.setFont(BUTTON_FONT);
			key0101Button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The case is decided when the key is clicked, not when it was built, so it
					// follows later caps-lock toggles.
					insertKeyDefinition(keyDef);
				}
			});
		}
		return key0101Button;
	}

	/**
	 * Static, so the null check builds the button once, and every LoginPanel afterwards shares it.
	 */
	private static JButton key0101Button = null;

	/**
	 * Relabels this key after a caps-lock toggle. It reads the table again rather than the
	 * captured keyDef, so both refer to the same B0101char entry, and it needs the button to
	 * exist.
	 */
	private void refreshKey0101Text() {
		String upperText = keyDefinitions.get("B0101char").getUpperText();
		String lowerText = keyDefinitions.get("B0101char").getLowerText();
		if (shiftActive == true) {
			key0101Button.setText(upperText);
		} else {
			key0101Button.setText(lowerText);
		}
	}

	/**
	 * Key for B0102char on ButtonLine1 at Button02Start, built and cached like the first key. A
	 * click types its upper or lower text according to shiftActive at that moment.
	 */
	private JButton getKey0102Button() {
		if (key0102Button == null) {
			final KeyDefinition keyDef = keyDefinitions.get("B0102char");
			Integer xStart = Integer.valueOf(UIResources.getString("Button02Start"));
			Integer yRow = Integer.valueOf(UIResources.getString("ButtonLine1"));
			Integer width = Integer.valueOf(UIResources.getString("ButtonSizeX"));
			Integer height = Integer.valueOf(UIResources.getString("ButtonSizeY"));

			key0102Button = new JButton();
			key0102Button.setBounds(new Rectangle(xStart, yRow, width,
					height));
			Insets margin = new Insets(0, 0, 0, 0);
			key0102Button.setMargin(margin);
			key0102Button.setText(keyDef.getUpperText());
			key0102Button.setFont(BUTTON_FONT);
			key0102Button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					insertKeyDefinition(keyDef);
				}
			});
		}
		return key0102Button;
	}

	private static JButton key0102Button = null;

	/**
	 * Upper text of B0102char while shiftActive is true, lower text otherwise. getKey0102Button
	 * must have run.
	 */
	private void refreshKey0102Text() {
		String upperText = keyDefinitions.get("B0102char").getUpperText();
		String lowerText = keyDefinitions.get("B0102char").getLowerText();
		if (shiftActive == true) {
			key0102Button.setText(upperText);
		} else {
			key0102Button.setText(lowerText);
		}
	}

	/**
	 * Key for B0103char at Button03Start on row ButtonLine1, using the shared key size; built once
	 * and kept in a static field.
	 */
	private JButton getKey0103Button() {
		if (key0103Button == null) {
			final KeyDefinition keyDef = keyDefinitions.get("B0103char");
			Integer xStart = Integer.valueOf(UIResources.getString("Button03Start"));
			Integer yRow = Integer.valueOf(UIResources.getString("ButtonLine1"));
			Integer width = Integer.valueOf(UIResources.getString("ButtonSizeX"));
			Integer height = Integer.valueOf(UIResources.getString("ButtonSizeY"));

			key0103Button = new JButton();
			key0103Button.setBounds(new Rectangle(xStart, yRow, width,
					height));
			Insets margin = new Insets(0, 0, 0, 0);
			key0103Button.setMargin(margin);
			key0103Button.setText(keyDef.getUpperText());
			key0103Button.setFont(BUTTON_FONT);
			key0103Button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					insertKeyDefinition(keyDef);
				}
			});
		}
		return key0103Button;
	}

	private static JButton key0103Button = null;

	/**
	 * Keeps the B0103char label in step with shiftActive after toggleCapsLock.
	 */
	private void refreshKey0103Text() {
		String upperText = keyDefinitions.get("B0103char").getUpperText();
		String lowerText = keyDefinitions.get("B0103char").getLowerText();
		if (shiftActive == true) {
			key0103Button.setText(upperText);
		} else {
			key0103Button.setText(lowerText);
		}
	}

	/**
	 * Key for B0104char, placed from Button04Start and ButtonLine1. A non-numeric resource value
	 * throws from Integer.valueOf during construction.
	 */
	private JButton getKey0104Button() {
		if (key0104Button == null) {
			final KeyDefinition keyDef = keyDefinitions.get("B0104char");
			Integer xStart = Integer.valueOf(UIResources.getString("Button04Start"));
			Integer yRow = Integer.valueOf(UIResources.getString("ButtonLine1"));
			Integer width = Integer.valueOf(UIResources.getString("ButtonSizeX"));
			Integer height = Integer.valueOf(UIResources.getString("ButtonSizeY"));
			
			key0104Button = new JButton();
			key0104Button.setBounds(new Rectangle(xStart, yRow, width,
					height));

			Insets margin = new Insets(0, 0, 0, 0);
			key0104Button.setMargin(margin);
			key0104Button.setText(keyDef.getUpperText());
			key0104Button.setFont(BUTTON_FONT);
			key0104Button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					insertKeyDefinition(keyDef);
				}
			});
		}
		return key0104Button;
	}

	private static JButton key0104Button = null;

	/**
	 * Chooses the B0104char label by shiftActive, matching what a click on the key types.
	 */
	private void refreshKey0104Text() {
		String upperText = keyDefinitions.get("B0104char").getUpperText();
		String lowerText = keyDefinitions.get("B0104char").getLowerText();
		if (shiftActive == true) {
			key0104Button.setText(upperText);
		} else {
			key0104Button.setText(lowerText);
		}
	}

	/**
	 * Key for B0105char at Button05Start, row ButtonLine1. Clicks go through insertKeyDefinition,
	 * which does nothing while focusedField is FOCUS_NONE.
	 */
	private JButton getKey0105Button() {
		if (key0105Button == null) {
			final KeyDefinition keyDef = keyDefinitions.get("B0105char");
			Integer xStart = Integer.valueOf(UIResources.getString("Button05Start"));
			Integer yRow = Integer.valueOf(UIResources.getString("ButtonLine1"));
			Integer width = Integer.valueOf(UIResources.getString("ButtonSizeX"));
			Integer height = Integer.valueOf(UIResources.getString("ButtonSizeY"));
			
			key0105Button = new JButton();
			key0105Button.setBounds(new Rectangle(xStart, yRow, width,
					height));

			Insets margin = new Insets(0, 0, 0, 0);
			key0105Button.setMargin(margin);
			key0105Button.setText(keyDef.getUpperText());
			key0105Button.setFont(BUTTON_FONT);
			key0105Button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					insertKeyDefinition(keyDef);
				}
			});
		}
		return key0105Button;
	}

	private static JButton key0105Button = null;

	/**
	 * Relabels the B0105char key; the button must already be cached.
	 */
	private void refreshKey0105Text() {
		String upperText = keyDefinitions.get("B0105char").getUpperText();
		String lowerText = keyDefinitions.get("B0105char").getLowerText();
		if (shiftActive == true) {
			key0105Button.setText(upperText);
		} else {
			key0105Button.setText(lowerText);
		}
	}

	/**
	 * Key for B0106char at Button06Start on ButtonLine1, with the zero margin and bold font shared
	 * by all letter keys.
	 */
	private JButton getKey0106Button() {
		if (key0106Button == null) {
			final KeyDefinition keyDef = keyDefinitions.get("B0106char");
			Integer xStart = Integer.valueOf(UIResources.getString("Button06Start"));
			Integer yRow = Integer.valueOf(UIResources.getString("ButtonLine1"));
			Integer width = Integer.valueOf(UIResources.getString("ButtonSizeX"));
			Integer height = Integer.valueOf(UIResources.getString("ButtonSizeY"));
			
			key0106Button = new JButton();
			key0106Button.setBounds(new Rectangle(xStart, yRow, width,
					height));

			Insets margin = new Insets(0, 0, 0, 0);
			key0106Button.setMargin(margin);
			key0106Button.setText(keyDef.getUpperText());
			key0106Button.setFont(BUTTON_FONT);
			key0106Button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					insertKeyDefinition(keyDef);
				}
			});
		}
		return key0106Button;
	}

	private static JButton key0106Button = null;

	/**
	 * Upper or lower text of B0106char by shiftActive.
	 */
	private void refreshKey0106Text() {
		String upperText = keyDefinitions.get("B0106char").getUpperText();
		String lowerText = keyDefinitions.get("B0106char").getLowerText();
		if (shiftActive == true) {
			key0106Button.setText(upperText);
		} else {
			key0106Button.setText(lowerText);
		}
	}

	/**
	 * Key for B0107char; x from Button07Start, y from ButtonLine1. It is built once and then
	 * reused by every later call.
	 */
	private JButton getKey0107Button() {
		if (key0107Button == null) {
			final KeyDefinition keyDef = keyDefinitions.get("B0107char");
			Integer xStart = Integer.valueOf(UIResources.getString("Button07Start"));
			Integer yRow = Integer.valueOf(UIResources.getString("ButtonLine1"));
			Integer width = Integer.valueOf(UIResources.getString("ButtonSizeX"));
			Integer height = Integer.valueOf(UIResources.getString("ButtonSizeY"));
			
			key0107Button = new JButton();
			key0107Button.setBounds(new Rectangle(xStart, yRow, width,
					height));

			Insets margin = new Insets(0, 0, 0, 0);
			key0107Button.setMargin(margin);
			key0107Button.setText(keyDef.getUpperText());
			key0107Button.setFont(BUTTON_FONT);
			key0107Button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					insertKeyDefinition(keyDef);
				}
			});
		}
		return key0107Button;
	}

	private static JButton key0107Button = null;

	/**
	 * Keeps the B0107char label matching the current case.
	 */
	private void refreshKey0107Text() {
		String upperText = keyDefinitions.get("B0107char").getUpperText();
		String lowerText = keyDefinitions.get("B0107char").getLowerText();
		if (shiftActive == true) {
			key0107Button.setText(upperText);
		} else {
			key0107Button.setText(lowerText);
		}
	}

	/**
	 * Key for B0108char at Button08Start, row ButtonLine1. The definition is captured at build
	 * time for the click handler.
	 */
	private JButton getKey0108Button() {
		if (key0108Button == null) {
			final KeyDefinition keyDef = keyDefinitions.get("B0108char");
			Integer xStart = Integer.valueOf(UIResources.getString("Button08Start"));
			Integer yRow = Integer.valueOf(UIResources.getString("ButtonLine1"));
			Integer width = Integer.valueOf(UIResources.getString("ButtonSizeX"));
			Integer height = Integer.valueOf(UIResources.getString("ButtonSizeY"));
			
			key0108Button = new JButton();
			key0108Button.setBounds(new Rectangle(xStart, yRow, width,
					height));

			Insets margin = new Insets(0, 0, 0, 0);
			key0108Button.setMargin(margin);
			key0108Button.setText(keyDef.getUpperText());
			key0108Button.setFont(BUTTON_FONT);
			key0108Button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					insertKeyDefinition(keyDef);
				}
			});
		}
		return key0108Button;
	}

	private static JButton key0108Button = null;

	/**
	 * Refreshes the B0108char label from the table by the current shiftActive.
	 */
	private void refreshKey0108Text() {
		String upperText = keyDefinitions.get("B0108char").getUpperText();
		String lowerText = keyDefinitions.get("B0108char").getLowerText();
		if (shiftActive == true) {
			key0108Button.setText(upperText);
		} else {
			key0108Button.setText(lowerText);
		}
	}

	/**
	 * Key for B0109char at Button09Start on ButtonLine1. Its initial upper-case label assumes
	 * shiftActive is still true when the keyboard is built.
	 */
	private JButton getKey0109Button() {
		if (key0109Button == null) {
			final KeyDefinition keyDef = keyDefinitions.get("B0109char");
			Integer xStart = Integer.valueOf(UIResources.getString("Button09Start"));
			Integer yRow = Integer.valueOf(UIResources.getString("ButtonLine1"));
			Integer width = Integer.valueOf(UIResources.getString("ButtonSizeX"));
			Integer height = Integer.valueOf(UIResources.getString("ButtonSizeY"));
			
			key0109Button = new JButton();
			key0109Button.setBounds(new Rectangle(xStart, yRow, width,
					height));

			Insets margin = new Insets(0, 0, 0, 0);
			key0109Button.setMargin(margin);
			key0109Button.setText(keyDef.getUpperText());
			key0109Button.setFont(BUTTON_FONT);
			key0109Button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					insertKeyDefinition(keyDef);
				}
			});
		}
		return key0109Button;
	}

	private static JButton key0109Button = null;

	/**
	 * Relabels B0109char after a caps-lock toggle.
	 */
	private void refreshKey0109Text() {
		String upperText = keyDefinitions.get("B0109char").getUpperText();
		String lowerText = keyDefinitions.get("B0109char").getLowerText();
		if (shiftActive == true) {
			key0109Button.setText(upperText);
		} else {
			key0109Button.setText(lowerText);
		}
	}

	/**
	 * Key for B0110char at Button10Start on row ButtonLine1, cached in its static field.
	 */
	private JButton getKey0110Button() {
		if (key0110Button == null) {
			final KeyDefinition keyDef = keyDefinitions.get("B0110char");
			Integer xStart = Integer.valueOf(UIResources.getString("Button10Start"));
			Integer yRow = Integer.valueOf(UIResources.getString("ButtonLine1"));
			Integer width = Integer.valueOf(UIResources.getString("ButtonSizeX"));
			Integer height = Integer.valueOf(UIResources.getString("ButtonSizeY"));
			
			key0110Button = new JButton();
			key0110Button.setBounds(new Rectangle(xStart, yRow, width,
					height));

			Insets margin = new Insets(0, 0, 0, 0);
			key0110Button.setMargin(margin);
			key0110Button.setText(keyDef.getUpperText());
			key0110Button.setFont(BUTTON_FONT);
			key0110Button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					insertKeyDefinition(keyDef);
				}
			});
		}
		return key0110Button;
	}

	private static JButton key0110Button = null;

	/**
	 * Shows the B0110char upper text while shiftActive is true and its lower text otherwise.
	 */
	private void refreshKey0110Text() {
		String upperText = keyDefinitions.get("B0110char").getUpperText();
		String lowerText = keyDefinitions.get("B0110char").getLowerText();
		if (shiftActive == true) {
			key0110Button.setText(upperText);
		} else {
			key0110Button.setText(lowerText);
		}
	}

	/**
	 * Key for B0111char, placed from Button11Start and ButtonLine1 with the shared size.
	 */
	private JButton getKey0111Button() {
		if (key0111Button == null) {
			final KeyDefinition keyDef = keyDefinitions.get("B0111char");
			Integer xStart = Integer.valueOf(UIResources.getString("Button11Start"));
			Integer yRow = Integer.valueOf(UIResources.getString("ButtonLine1"));
			Integer width = Integer.valueOf(UIResources.getString("ButtonSizeX"));
			Integer height = Integer.valueOf(UIResources.getString("ButtonSizeY"));
			
			key0111Button = new JButton();
			key0111Button.setBounds(new Rectangle(xStart, yRow, width,
					height));

			Insets margin = new Insets(0, 0, 0, 0);
			key0111Button.setMargin(margin);
			key0111Button.setText(keyDef.getUpperText());
			key0111Button.setFont(BUTTON_FONT);
			key0111Button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					insertKeyDefinition(keyDef);
				}
			});
		}
		return key0111Button;
	}

	private static JButton key0111Button = null;

	/**
	 * Keeps the B0111char label in step with shiftActive.
	 */
	private void refreshKey0111Text() {
		String upperText = keyDefinitions.get("B0111char").getUpperText();
		String lowerText = keyDefinitions.get("B0111char").getLowerText();
		if (shiftActive == true) {
			key0111Button.setText(upperText);
		} else {
			key0111Button.setText(lowerText);
		}
	}

	/**
	 * Key for B0112char at Button12Start, the last numbered key read from ButtonLine1 before
	 * buildKeyboardPanel adds backspace.
	 */
	private JButton getKey0112Button() {
		if (key0112Button == null) {
			final KeyDefinition keyDef = keyDefinitions.get("B0112char");
			Integer xStart = Integer.valueOf(UIResources.getString("Button12Start"));
			Integer yRow = Integer.valueOf(UIResources.getString("ButtonLine1"));
			Integer width = Integer.valueOf(UIResources.getString("ButtonSizeX"));
			Integer height = Integer.valueOf(UIResources.getString("ButtonSizeY"));
			
			key0112Button = new JButton();
			key0112Button.setBounds(new Rectangle(xStart, yRow, width,
					height));

			Insets margin = new Insets(0, 0, 0, 0);
			key0112Button.setMargin(margin);
			key0112Button.setText(keyDef.getUpperText());
			key0112Button.setFont(BUTTON_FONT);
			key0112Button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					insertKeyDefinition(keyDef);
				}
			});
		}
		return key0112Button;
	}

	private static JButton key0112Button = null;

	/**
	 * Relabels the B0112char key by shiftActive.
	 */
	private void refreshKey0112Text() {
		String upperText = keyDefinitions.get("B0112char").getUpperText();
		String lowerText = keyDefinitions.get("B0112char").getLowerText();
		if (shiftActive == true) {
			key0112Button.setText(upperText);
		} else {
			key0112Button.setText(lowerText);
		}
	}

	/**
	 * Key for B0201char on ButtonLine2 at Button0201Start. Row two adds an offset of 0, so x is
	 * exactly the start value, unlike row four.
	 */
	private JButton getKey0201Button() {
		if (key0201Button == null) {
			final KeyDefinition keyDef = keyDefinitions.get("B0201char");
			Integer xStart = Integer.valueOf(UIResources.getString("Button0201Start"));
			Integer yRow = Integer.valueOf(UIResources.getString("ButtonLine2"));
			Integer width = Integer.valueOf(UIResources.getString("ButtonSizeX"));
			Integer height = Integer.valueOf(UIResources.getString("ButtonSizeY"));

			key0201Button = new JButton();
			// A zero offset here; row four reads ButtonLineOffset instead. For example, a start of
			// 25 stays at x 25.
			Integer xOffset = 0;
			key0201Button.setBounds(new Rectangle(xStart + xOffset, yRow, width,
					height));

			Insets margin = new Insets(0, 0, 0, 0);
			key0201Button.setMargin(margin);
			key0201Button.setText(keyDef.getUpperText());
			key0201Button.setFont(BUTTON_FONT);
			key0201Button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					insertKeyDefinition(keyDef);
				}
			});
		}
		return key0201Button;
	}

	private static JButton key0201Button = null;

	/**
	 * Upper or lower text of B0201char according to shiftActive.
	 */
	private void refreshKey0201Text() {
		String upperText = keyDefinitions.get("B0201char").getUpperText();
		String lowerText = keyDefinitions.get("B0201char").getLowerText();
		if (shiftActive == true) {
			key0201Button.setText(upperText);
		} else {
			key0201Button.setText(lowerText);
		}
	}

	/**
	 * Key for B0202char at Button0202Start on ButtonLine2 with the zero row offset; built once.
	 */
	private JButton getKey0202Button() {
		if (key0202Button == null) {
			final KeyDefinition keyDef = keyDefinitions.get("B0202char");
			Integer xStart = Integer.valueOf(UIResources.getString("Button0202Start"));
			Integer yRow = Integer.valueOf(UIResources.getString("ButtonLine2"));
			Integer width = Integer.valueOf(UIResources.getString("ButtonSizeX"));
			Integer height = Integer.valueOf(UIResources.getString("ButtonSizeY"));

			key0202Button = new JButton();
			Integer xOffset = 0;
			key0202Button.setBounds(new Rectangle(xStart + xOffset, yRow, width,
					height));

			Insets margin = new Insets(0, 0, 0, 0);
			key0202Button.setMargin(margin);
			key0202Button.setText(keyDef.getUpperText());
			key0202Button.setFont(BUTTON_FONT);
			key0202Button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					insertKeyDefinition(keyDef);
				}
			});
		}
		return key0202Button;
	}

	private static JButton key0202Button = null;

	/**
	 * Relabels the B0202char key after a caps-lock toggle.
	 */
	private void refreshKey0202Text() {
		String upperText = keyDefinitions.get("B0202char").getUpperText();
		String lowerText = keyDefinitions.get("B0202char").getLowerText();
		if (shiftActive == true) {
			key0202Button.setText(upperText);
		} else {
			key0202Button.setText(lowerText);
		}
	}

	/**
	 * Key for B0203char, row ButtonLine2, x Button0203Start plus 0.
	 */
	private JButton getKey0203Button() {
		if (key0203Button == null) {
			final KeyDefinition keyDef = keyDefinitions.get("B0203char");
			Integer xStart = Integer.valueOf(UIResources.getString("Button0203Start"));
			Integer yRow = Integer.valueOf(UIResources.getString("ButtonLine2"));
			Integer width = Integer.valueOf(UIResources.getString("ButtonSizeX"));
			Integer height = Integer.valueOf(UIResources.getString("ButtonSizeY"));

			key0203Button = new JButton();
			Integer xOffset = 0;
			key0203Button.setBounds(new Rectangle(xStart + xOffset, yRow, width,
					height));

			Insets margin = new Insets(0, 0, 0, 0);
			key0203Button.setMargin(margin);
			key0203Button.setText(keyDef.getUpperText());
			key0203Button.setFont(BUTTON_FONT);
			key0203Button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					insertKeyDefinition(keyDef);
				}
			});
		}
		return key0203Button;
	}

	private static JButton key0203Button = null;

	/**
	 * Keeps the B0203char label matching shiftActive.
	 */
	private void refreshKey0203Text() {
		String upperText = keyDefinitions.get("B0203char").getUpperText();
		String lowerText = keyDefinitions.get("B0203char").getLowerText();
		if (shiftActive == true) {
			key0203Button.setText(upperText);
		} else {
			key0203Button.setText(lowerText);
		}
	}

	/**
	 * Key for B0204char at Button0204Start on ButtonLine2. The cached button is what the refresh
	 * method relabels.
	 */
	private JButton getKey0204Button() {
		if (key0204Button == null) {
			final KeyDefinition keyDef = keyDefinitions.get("B0204char");
			Integer xStart = Integer.valueOf(UIResources.getString("Button0204Start"));
			Integer yRow = Integer.valueOf(UIResources.getString("ButtonLine2"));
			Integer width = Integer.valueOf(UIResources.getString("ButtonSizeX"));
			Integer height = Integer.valueOf(UIResources.getString("ButtonSizeY"));

			key0204Button = new JButton();
			Integer xOffset = 0;
			key0204Button.setBounds(new Rectangle(xStart + xOffset, yRow, width,
					height));

			Insets margin = new Insets(0, 0, 0, 0);
			key0204Button.setMargin(margin);
			key0204Button.setText(keyDef.getUpperText());
			key0204Button.setFont(BUTTON_FONT);
			key0204Button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					insertKeyDefinition(keyDef);
				}
			});
		}
		return key0204Button;
	}

	private static JButton key0204Button = null;

	/**
	 * Chooses the B0204char label by the current case.
	 */
	private void refreshKey0204Text() {
		String upperText = keyDefinitions.get("B0204char").getUpperText();
		String lowerText = keyDefinitions.get("B0204char").getLowerText();
		if (shiftActive == true) {
			key0204Button.setText(upperText);
		} else {
			key0204Button.setText(lowerText);
		}
	}

	/**
	 * Key for B0205char at Button0205Start, row ButtonLine2, no horizontal offset.
	 */
	private JButton getKey0205Button() {
		if (key0205Button == null) {
			final KeyDefinition keyDef = keyDefinitions.get("B0205char");
			Integer xStart = Integer.valueOf(UIResources.getString("Button0205Start"));
			Integer yRow = Integer.valueOf(UIResources.getString("ButtonLine2"));
			Integer width = Integer.valueOf(UIResources.getString("ButtonSizeX"));
			Integer height = Integer.valueOf(UIResources.getString("ButtonSizeY"));

			key0205Button = new JButton();
			Integer xOffset = 0;
			key0205Button.setBounds(new Rectangle(xStart + xOffset, yRow, width,
					height));

			Insets margin = new Insets(0, 0, 0, 0);
			key0205Button.setMargin(margin);
			key0205Button.setText(keyDef.getUpperText());
			key0205Button.setFont(BUTTON_FONT);
			key0205Button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					insertKeyDefinition(keyDef);
				}
			});
		}
		return key0205Button;
	}

	private static JButton key0205Button = null;

	/**
	 * Relabels B0205char; getKey0205Button must have run.
	 */
	private void refreshKey0205Text() {
		String upperText = keyDefinitions.get("B0205char").getUpperText();
		String lowerText = keyDefinitions.get("B0205char").getLowerText();
		if (shiftActive == true) {
			key0205Button.setText(upperText);
		} else {
			key0205Button.setText(lowerText);
		}
	}

	/**
	 * Key for B0206char on ButtonLine2 at Button0206Start, sharing ButtonSizeX and ButtonSizeY
	 * with the other letter keys.
	 */
	private JButton getKey0206Button() {
		if (key0206Button == null) {
			final KeyDefinition keyDef = keyDefinitions.get("B0206char");
			Integer xStart = Integer.valueOf(UIResources.getString("Button0206Start"));
			Integer yRow = Integer.valueOf(UIResources.getString("ButtonLine2"));
			Integer width = Integer.valueOf(UIResources.getString("ButtonSizeX"));
			Integer height = Integer.valueOf(UIResources.getString("ButtonSizeY"));

			key0206Button = new JButton();
			Integer xOffset = 0;
			key0206Button.setBounds(new Rectangle(xStart + xOffset, yRow, width,
					height));

			Insets margin = new Insets(0, 0, 0, 0);
			key0206Button.setMargin(margin);
			key0206Button.setText(keyDef.getUpperText());
			key0206Button.setFont(BUTTON_FONT);
			key0206Button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					insertKeyDefinition(keyDef);
				}
			});
		}
		return key0206Button;
	}

	private static JButton key0206Button = null;

	/**
	 * Upper text of B0206char while shiftActive is true, lower text otherwise.
	 */
	private void refreshKey0206Text() {
		String upperText = keyDefinitions.get("B0206char").getUpperText();
		String lowerText = keyDefinitions.get("B0206char").getLowerText();
		if (shiftActive == true) {
			key0206Button.setText(upperText);
		} else {
			key0206Button.setText(lowerText);
		}

	}

	/**
	 * Key for B0207char at Button0207Start on row ButtonLine2; the typed text is chosen by
	 * shiftActive when clicked.
	 */
	private JButton getKey0207Button() {
		if (key0207Button == null) {
			final KeyDefinition keyDef = keyDefinitions.get("B0207char");
			Integer xStart = Integer.valueOf(UIResources.getString("Button0207Start"));
			Integer yRow = Integer.valueOf(UIResources.getString("ButtonLine2"));
			Integer width = Integer.valueOf(UIResources.getString("ButtonSizeX"));
			Integer height = Integer.valueOf(UIResources.getString("ButtonSizeY"));

			key0207Button = new JButton();
			Integer xOffset = 0;
			key0207Button.setBounds(new Rectangle(xStart + xOffset, yRow, width,
					height));

			Insets margin = new Insets(0, 0, 0, 0);
			key0207Button.setMargin(margin);
			key0207Button.setText(keyDef.getUpperText());
			key0207Button.setFont(BUTTON_FONT);
			key0207Button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					insertKeyDefinition(keyDef);
				}
			});
		}
		return key0207Button;
	}

	private static JButton key0207Button = null;

	/**
	 * Keeps the B0207char label in step with shiftActive.
	 */
	private void refreshKey0207Text() {
		String upperText = keyDefinitions.get("B0207char").getUpperText();
		String lowerText = keyDefinitions.get("B0207char").getLowerText();
		if (shiftActive == true) {
			key0207Button.setText(upperText);
		} else {
			key0207Button.setText(lowerText);
		}
	}

	/**
	 * Key for B0208char, x from Button0208Start plus 0, y from ButtonLine2.
	 */
	private JButton getKey0208Button() {
		if (key0208Button == null) {
			final KeyDefinition keyDef = keyDefinitions.get("B0208char");
			Integer xStart = Integer.valueOf(UIResources.getString("Button0208Start"));
			Integer yRow = Integer.valueOf(UIResources.getString("ButtonLine2"));
			Integer width = Integer.valueOf(UIResources.getString("ButtonSizeX"));
			Integer height = Integer.valueOf(UIResources.getString("ButtonSizeY"));

			key0208Button = new JButton();
			Integer xOffset = 0;
			key0208Button.setBounds(new Rectangle(xStart + xOffset, yRow, width,
					height));

			Insets margin = new Insets(0, 0, 0, 0);
			key0208Button.setMargin(margin);
			key0208Button.setText(keyDef.getUpperText());
			key0208Button.setFont(BUTTON_FONT);
			key0208Button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					insertKeyDefinition(keyDef);
				}
			});
		}
		return key0208Button;
	}

	private static JButton key0208Button = null;

	/**
	 * Relabels B0208char by the current case.
	 */
	private void refreshKey0208Text() {
		String upperText = keyDefinitions.get("B0208char").getUpperText();
		String lowerText = keyDefinitions.get("B0208char").getLowerText();
		if (shiftActive == true) {
			key0208Button.setText(upperText);
		} else {
			key0208Button.setText(lowerText);
		}

	}

	/**
	 * Key for B0209char at Button0209Start on ButtonLine2, built lazily and cached.
	 */
	private JButton getKey0209Button() {
		if (key0209Button == null) {
			final KeyDefinition keyDef = keyDefinitions.get("B0209char");
			Integer xStart = Integer.valueOf(UIResources.getString("Button0209Start"));
			Integer yRow = Integer.valueOf(UIResources.getString("ButtonLine2"));
			Integer width = Integer.valueOf(UIResources.getString("ButtonSizeX"));
			Integer height = Integer.valueOf(UIResources.getString("ButtonSizeY"));

			key0209Button = new JButton();
			Integer xOffset = 0;
			key0209Button.setBounds(new Rectangle(xStart + xOffset, yRow, width,
					height));

			Insets margin = new Insets(0, 0, 0, 0);
			key0209Button.setMargin(margin);
			key0209Button.setText(keyDef.getUpperText());
			key0209Button.setFont(BUTTON_FONT);
			key0209Button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					insertKeyDefinition(keyDef);
				}
			});
		}
		return key0209Button;
	}

	private static JButton key0209Button = null;

	/**
	 * Refreshes the B0209char label after a caps-lock toggle.
	 */
	private void refreshKey0209Text() {
		String upperText = keyDefinitions.get("B0209char").getUpperText();
		String lowerText = keyDefinitions.get("B0209char").getLowerText();
		if (shiftActive == true) {
			key0209Button.setText(upperText);
		} else {
			key0209Button.setText(lowerText);
		}

	}

	/**
	 * Key for B0210char on ButtonLine2 at Button0210Start; a missing B0210char entry would fail at
	 * getUpperText.
	 */
	private JButton getKey0210Button() {
		if (key0210Button == null) {
			final KeyDefinition keyDef = keyDefinitions.get("B0210char");
			Integer xStart = Integer.valueOf(UIResources.getString("Button0210Start"));
			Integer yRow = Integer.valueOf(UIResources.getString("ButtonLine2"));
			Integer width = Integer.valueOf(UIResources.getString("ButtonSizeX"));
			Integer height = Integer.valueOf(UIResources.getString("ButtonSizeY"));

			key0210Button = new JButton();
			Integer xOffset = 0;
			key0210Button.setBounds(new Rectangle(xStart + xOffset, yRow, width,
					height));

			Insets margin = new Insets(0, 0, 0, 0);
			key0210Button.setMargin(margin);
			key0210Button.setText(keyDef.getUpperText());
			key0210Button.setFont(BUTTON_FONT);
			key0210Button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					insertKeyDefinition(keyDef);
				}
			});
		}
		return key0210Button;
	}

	private static JButton key0210Button = null;

	/**
	 * Upper or lower text of B0210char by shiftActive.
	 */
	private void refreshKey0210Text() {
		String upperText = keyDefinitions.get("B0210char").getUpperText();
		String lowerText = keyDefinitions.get("B0210char").getLowerText();
		if (shiftActive == true) {
			key0210Button.setText(upperText);
		} else {
			key0210Button.setText(lowerText);
		}

	}

	/**
	 * Key for B0211char at Button0211Start, row ButtonLine2, zero offset.
	 */
	private JButton getKey0211Button() {
		if (key0211Button == null) {
			final KeyDefinition keyDef = keyDefinitions.get("B0211char");
			Integer xStart = Integer.valueOf(UIResources.getString("Button0211Start"));
			Integer yRow = Integer.valueOf(UIResources.getString("ButtonLine2"));
			Integer width = Integer.valueOf(UIResources.getString("ButtonSizeX"));
			Integer height = Integer.valueOf(UIResources.getString("ButtonSizeY"));

			key0211Button = new JButton();
			Integer xOffset = 0;
			key0211Button.setBounds(new Rectangle(xStart + xOffset, yRow, width,
					height));

			Insets margin = new Insets(0, 0, 0, 0);
			key0211Button.setMargin(margin);
			key0211Button.setText(keyDef.getUpperText());
			key0211Button.setFont(BUTTON_FONT);
			key0211Button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					insertKeyDefinition(keyDef);
				}
			});
		}
		return key0211Button;
	}

	private static JButton key0211Button = null;

	/**
	 * Keeps the B0211char label matching the case that clicks will type.
	 */
	private void refreshKey0211Text() {
		String upperText = keyDefinitions.get("B0211char").getUpperText();
		String lowerText = keyDefinitions.get("B0211char").getLowerText();
		if (shiftActive == true) {
			key0211Button.setText(upperText);
		} else {
			key0211Button.setText(lowerText);
		}

	}

	/**
	 * Key for B0212char at Button0212Start on ButtonLine2, shared size and font.
	 */
	private JButton getKey0212Button() {
		if (key0212Button == null) {
			final KeyDefinition keyDef = keyDefinitions.get("B0212char");
			Integer xStart = Integer.valueOf(UIResources.getString("Button0212Start"));
			Integer yRow = Integer.valueOf(UIResources.getString("ButtonLine2"));
			Integer width = Integer.valueOf(UIResources.getString("ButtonSizeX"));
			Integer height = Integer.valueOf(UIResources.getString("ButtonSizeY"));

			key0212Button = new JButton();
			Integer xOffset = 0;
			key0212Button.setBounds(new Rectangle(xStart + xOffset, yRow, width,
					height));

			Insets margin = new Insets(0, 0, 0, 0);
			key0212Button.setMargin(margin);
			key0212Button.setText(keyDef.getUpperText());
			key0212Button.setFont(BUTTON_FONT);
			key0212Button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					insertKeyDefinition(keyDef);
				}
			});
		}
		return key0212Button;
	}

	private static JButton key0212Button = null;

	/**
	 * Relabels the B0212char key by shiftActive.
	 */
	private void refreshKey0212Text() {
		String upperText = keyDefinitions.get("B0212char").getUpperText();
		String lowerText = keyDefinitions.get("B0212char").getLowerText();
		if (shiftActive == true) {
			key0212Button.setText(upperText);
		} else {
			key0212Button.setText(lowerText);
		}

	}

	/**
	 * Key for B0213char at Button0213Start on ButtonLine2, the thirteenth key of row two.
	 */
	private JButton getKey0213Button() {
		if (key0213Button == null) {
			final KeyDefinition keyDef = keyDefinitions.get("B0213char");
			Integer xStart = Integer.valueOf(UIResources.getString("Button0213Start"));
			Integer yRow = Integer.valueOf(UIResources.getString("ButtonLine2"));
			Integer width = Integer.valueOf(UIResources.getString("ButtonSizeX"));
			Integer height = Integer.valueOf(UIResources.getString("ButtonSizeY"));

			key0213Button = new JButton();
			Integer xOffset = 0;
			key0213Button.setBounds(new Rectangle(xStart + xOffset, yRow, width,
					height));

			Insets margin = new Insets(0, 0, 0, 0);
			key0213Button.setMargin(margin);
			key0213Button.setText(keyDef.getUpperText());
			key0213Button.setFont(BUTTON_FONT);
			key0213Button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					insertKeyDefinition(keyDef);
				}
			});
		}
		return key0213Button;
	}

	private static JButton key0213Button = null;

	/**
	 * Upper or lower text of B0213char by shiftActive.
	 */
	private void refreshKey0213Text() {
		String upperText = keyDefinitions.get("B0213char").getUpperText();
		String lowerText = keyDefinitions.get("B0213char").getLowerText();
		if (shiftActive == true) {
			key0213Button.setText(upperText);
		} else {
			key0213Button.setText(lowerText);
		}

	}

	/**
	 * Key for B0301char on ButtonLine3 at Button0301Start. Row three applies no offset variable,
	 * so x is the start value as given.
	 */
	private JButton getKey0301Button() {
		if (key0301Button == null) {
			final KeyDefinition keyDef = keyDefinitions.get("B0301char");
			Integer xStart = Integer.valueOf(UIResources.getString("Button0301Start"));
			Integer yRow = Integer.valueOf(UIResources.getString("ButtonLine3"));
			Integer width = Integer.valueOf(UIResources.getString("ButtonSizeX"));
			Integer height = Integer.valueOf(UIResources.getString("ButtonSizeY"));

			key0301Button = new JButton();
			key0301Button.setBounds(new Rectangle(xStart, yRow, width,
					height));

			Insets margin = new Insets(0, 0, 0, 0);
			key0301Button.setMargin(margin);
			key0301Button.setText(keyDef.getUpperText());
			key0301Button.setFont(BUTTON_FONT);
			key0301Button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					insertKeyDefinition(keyDef);
				}
			});
		}
		return key0301Button;
	}

	private static JButton key0301Button = null;

	/**
	 * Relabels B0301char after toggleCapsLock.
	 */
	private void refreshKey0301Text() {
		String upperText = keyDefinitions.get("B0301char").getUpperText();
		String lowerText = keyDefinitions.get("B0301char").getLowerText();
		if (shiftActive == true) {
			key0301Button.setText(upperText);
		} else {
			key0301Button.setText(lowerText);
		}

	}

	/**
	 * Key for B0302char at Button0302Start on ButtonLine3, built once into its static field.
	 */
	private JButton getKey0302Button() {
		if (key0302Button == null) {
			final KeyDefinition keyDef = keyDefinitions.get("B0302char");
			Integer xStart = Integer.valueOf(UIResources.getString("Button0302Start"));
			Integer yRow = Integer.valueOf(UIResources.getString("ButtonLine3"));
			Integer width = Integer.valueOf(UIResources.getString("ButtonSizeX"));
			Integer height = Integer.valueOf(UIResources.getString("ButtonSizeY"));

			key0302Button = new JButton();
			key0302Button.setBounds(new Rectangle(xStart, yRow, width,
					height));

			Insets margin = new Insets(0, 0, 0, 0);
			key0302Button.setMargin(margin);
			key0302Button.setText(keyDef.getUpperText());
			key0302Button.setFont(BUTTON_FONT);
			key0302Button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					insertKeyDefinition(keyDef);
				}
			});
		}
		return key0302Button;
	}

	private static JButton key0302Button = null;

	/**
	 * Keeps the B0302char label matching shiftActive.
	 */
	private void refreshKey0302Text() {
		String upperText = keyDefinitions.get("B0302char").getUpperText();
		String lowerText = keyDefinitions.get("B0302char").getLowerText();
		if (shiftActive == true) {
			key0302Button.setText(upperText);
		} else {
			key0302Button.setText(lowerText);
		}

	}

	/**
	 * Key for B0303char, row ButtonLine3, x Button0303Start; clicks insert at the focused field's
	 * caret.
	 */
	private JButton getKey0303Button() {
		if (key0303Button == null) {
			final KeyDefinition keyDef = keyDefinitions.get("B0303char");
			Integer xStart = Integer.valueOf(UIResources.getString("Button0303Start"));
			Integer yRow = Integer.valueOf(UIResources.getString("ButtonLine3"));
			Integer width = Integer.valueOf(UIResources.getString("ButtonSizeX"));
			Integer height = Integer.valueOf(UIResources.getString("ButtonSizeY"));

			key0303Button = new JButton();
			key0303Button.setBounds(new Rectangle(xStart, yRow, width,
					height));

			Insets margin = new Insets(0, 0, 0, 0);
			key0303Button.setMargin(margin);
			key0303Button.setText(keyDef.getUpperText());
			key0303Button.setFont(BUTTON_FONT);
			key0303Button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					insertKeyDefinition(keyDef);
				}
			});
		}
		return key0303Button;
	}

	private static JButton key0303Button = null;

	/**
	 * Chooses the B0303char label by the current case.
	 */
	private void refreshKey0303Text() {
		String upperText = keyDefinitions.get("B0303char").getUpperText();
		String lowerText = keyDefinitions.get("B0303char").getLowerText();
		if (shiftActive == true) {
			key0303Button.setText(upperText);
		} else {
			key0303Button.setText(lowerText);
		}

	}

	/**
	 * Key for B0304char at Button0304Start on ButtonLine3 with the shared size.
	 */
	private JButton getKey0304Button() {
		if (key0304Button == null) {
			final KeyDefinition keyDef = keyDefinitions.get("B0304char");
			Integer xStart = Integer.valueOf(UIResources.getString("Button0304Start"));
			Integer yRow = Integer.valueOf(UIResources.getString("ButtonLine3"));
			Integer width = Integer.valueOf(UIResources.getString("ButtonSizeX"));
			Integer height = Integer.valueOf(UIResources.getString("ButtonSizeY"));

			key0304Button = new JButton();
			key0304Button.setBounds(new Rectangle(xStart, yRow, width,
					height));

			Insets margin = new Insets(0, 0, 0, 0);
			key0304Button.setMargin(margin);
			key0304Button.setText(keyDef.getUpperText());
			key0304Button.setFont(BUTTON_FONT);
			key0304Button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					insertKeyDefinition(keyDef);
				}
			});
		}
		return key0304Button;
	}

	private static JButton key0304Button = null;

	/**
	 * Relabels B0304char; the button must already exist.
	 */
	private void refreshKey0304Text() {
		String upperText = keyDefinitions.get("B0304char").getUpperText();
		String lowerText = keyDefinitions.get("B0304char").getLowerText();
		if (shiftActive == true) {
			key0304Button.setText(upperText);
		} else {
			key0304Button.setText(lowerText);
		}

	}

	/**
	 * Key for B0305char on ButtonLine3 at Button0305Start. Its label starts upper-case to match
	 * shiftActive's initial true.
	 */
	private JButton getKey0305Button() {
		if (key0305Button == null) {
			final KeyDefinition keyDef = keyDefinitions.get("B0305char");
			Integer xStart = Integer.valueOf(UIResources.getString("Button0305Start"));
			Integer yRow = Integer.valueOf(UIResources.getString("ButtonLine3"));
			Integer width = Integer.valueOf(UIResources.getString("ButtonSizeX"));
			Integer height = Integer.valueOf(UIResources.getString("ButtonSizeY"));

			key0305Button = new JButton();
			key0305Button.setBounds(new Rectangle(xStart, yRow, width,
					height));

			Insets margin = new Insets(0, 0, 0, 0);
			key0305Button.setMargin(margin);
			key0305Button.setText(keyDef.getUpperText());
			key0305Button.setFont(BUTTON_FONT);
			key0305Button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					insertKeyDefinition(keyDef);
				}
			});
		}
		return key0305Button;
	}

	private static JButton key0305Button = null;

	/**
	 * Upper or lower text of B0305char by shiftActive.
	 */
	private void refreshKey0305Text() {
		String upperText = keyDefinitions.get("B0305char").getUpperText();
		String lowerText = keyDefinitions.get("B0305char").getLowerText();
		if (shiftActive == true) {
			key0305Button.setText(upperText);
		} else {
			key0305Button.setText(lowerText);
		}

	}

	/**
	 * Key for B0306char at Button0306Start, row ButtonLine3, cached after the first call.
	 */
	private JButton getKey0306Button() {
		if (key0306Button == null) {
			final KeyDefinition keyDef = keyDefinitions.get("B0306char");
			Integer xStart = Integer.valueOf(UIResources.getString("Button0306Start"));
			Integer yRow = Integer.valueOf(UIResources.getString("ButtonLine3"));
			Integer width = Integer.valueOf(UIResources.getString("ButtonSizeX"));
			Integer height = Integer.valueOf(UIResources.getString("ButtonSizeY"));

			key0306Button = new JButton();
			key0306Button.setBounds(new Rectangle(xStart, yRow, width,
					height));

			Insets margin = new Insets(0, 0, 0, 0);
			key0306Button.setMargin(margin);
			key0306Button.setText(keyDef.getUpperText());
			key0306Button.setFont(BUTTON_FONT);
			key0306Button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					insertKeyDefinition(keyDef);
				}
			});
		}
		return key0306Button;
	}

	private static JButton key0306Button = null;

	/**
	 * Keeps the B0306char label in step after a caps-lock toggle.
	 */
	private void refreshKey0306Text() {
		String upperText = keyDefinitions.get("B0306char").getUpperText();
		String lowerText = keyDefinitions.get("B0306char").getLowerText();
		if (shiftActive == true) {
			key0306Button.setText(upperText);
		} else {
			key0306Button.setText(lowerText);
		}

	}

	/**
	 * Key for B0307char on ButtonLine3 at Button0307Start; a non-numeric resource value throws
	 * during construction.
	 */
	private JButton getKey0307Button() {
		if (key0307Button == null) {
			final KeyDefinition keyDef = keyDefinitions.get("B0307char");
			Integer xStart = Integer.valueOf(UIResources.getString("Button0307Start"));
			Integer yRow = Integer.valueOf(UIResources.getString("ButtonLine3"));
			Integer width = Integer.valueOf(UIResources.getString("ButtonSizeX"));
			Integer height = Integer.valueOf(UIResources.getString("ButtonSizeY"));

			key0307Button = new JButton();
			key0307Button.setBounds(new Rectangle(xStart, yRow, width,
					height));

			Insets margin = new Insets(0, 0, 0, 0);
			key0307Button.setMargin(margin);
			key0307Button.setText(keyDef.getUpperText());
			key0307Button.setFont(BUTTON_FONT);
			key0307Button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					insertKeyDefinition(keyDef);
				}
			});
		}
		return key0307Button;
	}

	private static JButton key0307Button = null;

	/**
	 * Relabels the B0307char key by shiftActive.
	 */
	private void refreshKey0307Text() {
		String upperText = keyDefinitions.get("B0307char").getUpperText();
		String lowerText = keyDefinitions.get("B0307char").getLowerText();
		if (shiftActive == true) {
			key0307Button.setText(upperText);
		} else {
			key0307Button.setText(lowerText);
		}

	}

	/**
	 * Key for B0308char at Button0308Start on row ButtonLine3.
	 */
	private JButton getKey0308Button() {
		if (key0308Button == null) {
			final KeyDefinition keyDef = keyDefinitions.get("B0308char");
			Integer xStart = Integer.valueOf(UIResources.getString("Button0308Start"));
			Integer yRow = Integer.valueOf(UIResources.getString("ButtonLine3"));
			Integer width = Integer.valueOf(UIResources.getString("ButtonSizeX"));
			Integer height = Integer.valueOf(UIResources.getString("ButtonSizeY"));

			key0308Button = new JButton();
			key0308Button.setBounds(new Rectangle(xStart, yRow, width,
					height));

			Insets margin = new Insets(0, 0, 0, 0);
			key0308Button.setMargin(margin);
			key0308Button.setText(keyDef.getUpperText());
			key0308Button.setFont(BUTTON_FONT);
			key0308Button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					insertKeyDefinition(keyDef);
				}
			});
		}
		return key0308Button;
	}

	private static JButton key0308Button = null;

	/**
	 * Upper text of B0308char while shiftActive is true, lower text otherwise.
	 */
	private void refreshKey0308Text() {
		String upperText = keyDefinitions.get("B0308char").getUpperText();
		String lowerText = keyDefinitions.get("B0308char").getLowerText();
		if (shiftActive == true) {
			key0308Button.setText(upperText);
		} else {
			key0308Button.setText(lowerText);
		}

	}

	/**
	 * Key for B0309char, placed from Button0309Start and ButtonLine3 with the zero-inset margin.
	 */
	private JButton getKey0309Button() {
		if (key0309Button == null) {
			final KeyDefinition keyDef = keyDefinitions.get("B0309char");
			Integer xStart = Integer.valueOf(UIResources.getString("Button0309Start"));
			Integer yRow = Integer.valueOf(UIResources.getString("ButtonLine3"));
			Integer width = Integer.valueOf(UIResources.getString("ButtonSizeX"));
			Integer height = Integer.valueOf(UIResources.getString("ButtonSizeY"));

			key0309Button = new JButton();
			key0309Button.setBounds(new Rectangle(xStart, yRow, width,
					height));

			Insets margin = new Insets(0, 0, 0, 0);
			key0309Button.setMargin(margin);
			key0309Button.setText(keyDef.getUpperText());
			key0309Button.setFont(BUTTON_FONT);
			key0309Button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					insertKeyDefinition(keyDef);
				}
			});
		}
		return key0309Button;
	}

	private static JButton key0309Button = null;

	/**
	 * Keeps the B0309char label matching the case clicks will type.
	 */
	private void refreshKey0309Text() {
		String upperText = keyDefinitions.get("B0309char").getUpperText();
		String lowerText = keyDefinitions.get("B0309char").getLowerText();
		if (shiftActive == true) {
			key0309Button.setText(upperText);
		} else {
			key0309Button.setText(lowerText);
		}

	}

	/**
	 * Key for B0310char at Button0310Start on ButtonLine3, built once and shared by all instances.
	 */
	private JButton getKey0310Button() {
		if (key0310Button == null) {
			final KeyDefinition keyDef = keyDefinitions.get("B0310char");
			Integer xStart = Integer.valueOf(UIResources.getString("Button0310Start"));
			Integer yRow = Integer.valueOf(UIResources.getString("ButtonLine3"));
			Integer width = Integer.valueOf(UIResources.getString("ButtonSizeX"));
			Integer height = Integer.valueOf(UIResources.getString("ButtonSizeY"));

			key0310Button = new JButton();
			key0310Button.setBounds(new Rectangle(xStart, yRow, width,
					height));

			Insets margin = new Insets(0, 0, 0, 0);
			key0310Button.setMargin(margin);
			key0310Button.setText(keyDef.getUpperText());
			key0310Button.setFont(BUTTON_FONT);
			key0310Button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					insertKeyDefinition(keyDef);
				}
			});
		}
		return key0310Button;
	}

	private static JButton key0310Button = null;

	/**
	 * Relabels B0310char after toggleCapsLock.
	 */
	private void refreshKey0310Text() {
		String upperText = keyDefinitions.get("B0310char").getUpperText();
		String lowerText = keyDefinitions.get("B0310char").getLowerText();
		if (shiftActive == true) {
			key0310Button.setText(upperText);
		} else {
			key0310Button.setText(lowerText);
		}

	}

	/**
	 * Key for B0311char at Button0311Start on ButtonLine3, the last letter key of row three before
	 * the Enter button.
	 */
	private JButton getKey0311Button() {
		if (key0311Button == null) {
			final KeyDefinition keyDef = keyDefinitions.get("B0311char");
			Integer xStart = Integer.valueOf(UIResources.getString("Button0311Start"));
			Integer yRow = Integer.valueOf(UIResources.getString("ButtonLine3"));
			Integer width = Integer.valueOf(UIResources.getString("ButtonSizeX"));
			Integer height = Integer.valueOf(UIResources.getString("ButtonSizeY"));

			key0311Button = new JButton();
			key0311Button.setBounds(new Rectangle(xStart, yRow, width,
					height));

			Insets margin = new Insets(0, 0, 0, 0);
			key0311Button.setMargin(margin);
			key0311Button.setText(keyDef.getUpperText());
			key0311Button.setFont(BUTTON_FONT);
			key0311Button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					insertKeyDefinition(keyDef);
				}
			});
		}
		return key0311Button;
	}

	private static JButton key0311Button = null;

	/**
	 * Upper or lower text of B0311char by shiftActive.
	 */
	private void refreshKey0311Text() {
		String upperText = keyDefinitions.get("B0311char").getUpperText();
		String lowerText = keyDefinitions.get("B0311char").getLowerText();
		if (shiftActive == true) {
			key0311Button.setText(upperText);
		} else {
			key0311Button.setText(lowerText);
		}

	}

	private JButton getKey0312Button() {
		if (key0312Button == null) {
			final KeyDefinition keyDef = keyDefinitions.get("B0312char");
			Integer xStart = Integer.valueOf(UIResources.getString("Button0312Start"));
			Integer yRow = Integer.valueOf(UIResources.getString("ButtonLine3"));
			Integer width = Integer.valueOf(UIResources.getString("ButtonSizeX"));
			Integer height = Integer.valueOf(UIResources.getString("ButtonSizeY"));

			key0312Button = new JButton();
			key0312Button.setBounds(new Rectangle(xStart, yRow, width,
					height));

			Insets margin = new Insets(0, 0, 0, 0);
			key0312Button.setMargin(margin);
			key0312Button.setText(keyDef.getUpperText());
			key0312Button.setFont(BUTTON_FONT);
			key0312Button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					insertKeyDefinition(keyDef);
				}
			});
		}
		return key0312Button;
	}

	private static JButton key0312Button = null;

	private void refreshKey0312Text() {
		String upperText = keyDefinitions.get("B0312char").getUpperText();
		String lowerText = keyDefinitions.get("B0312char").getLowerText();
		if (shiftActive == true) {
			key0312Button.setText(upperText);
		} else {
			key0312Button.setText(lowerText);
		}

	}

	/**
	 * Key for B0401char on ButtonLine4. Row four is shifted right by ButtonLineOffset, so x is
	 * Button0401Start plus that offset.
	 */
	private JButton getKey0401Button() {
		if (key0401Button == null) {
			final KeyDefinition keyDef = keyDefinitions.get("B0401char");
			Integer xStart = Integer.valueOf(UIResources.getString("Button0401Start"));
			Integer yRow = Integer.valueOf(UIResources.getString("ButtonLine4"));
			Integer width = Integer.valueOf(UIResources.getString("ButtonSizeX"));
			Integer height = Integer.valueOf(UIResources.getString("ButtonSizeY"));

			key0401Button = new JButton();
			// Read anew by every row-four getter. For example, a start of 30 and an offset of 15
			// put the key at x 45.
			Integer xOffset = Integer.valueOf(UIResources.getString("ButtonLineOffset"));
			key0401Button.setBounds(new Rectangle(xStart + xOffset, yRow, width,
					height));

			Insets margin = new Insets(0, 0, 0, 0);
			key0401Button.setMargin(margin);
			key0401Button.setText(keyDef.getUpperText());
			key0401Button.setFont(BUTTON_FONT);
			key0401Button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					insertKeyDefinition(keyDef);
				}
			});
		}
		return key0401Button;
	}

	private static JButton key0401Button = null;

	/**
	 * Relabels B0401char by shiftActive; the button must already be built.
	 */
	private void refreshKey0401Text() {
		String upperText = keyDefinitions.get("B0401char").getUpperText();
		String lowerText = keyDefinitions.get("B0401char").getLowerText();
		if (shiftActive == true) {
			key0401Button.setText(upperText);
		} else {
			key0401Button.setText(lowerText);
		}

	}

	/**
	 * Key for B0402char at Button0402Start plus ButtonLineOffset on row ButtonLine4.
	 */
	private JButton getKey0402Button() {
		if (key0402Button == null) {
			final KeyDefinition keyDef = keyDefinitions.get("B0402char");
			Integer xStart = Integer.valueOf(UIResources.getString("Button0402Start"));
			Integer yRow = Integer.valueOf(UIResources.getString("ButtonLine4"));
			Integer width = Integer.valueOf(UIResources.getString("ButtonSizeX"));
			Integer height = Integer.valueOf(UIResources.getString("ButtonSizeY"));

			key0402Button = new JButton();
			Integer xOffset = Integer.valueOf(UIResources.getString("ButtonLineOffset"));
			key0402Button.setBounds(new Rectangle(xStart + xOffset, yRow, width,
					height));

			Insets margin = new Insets(0, 0, 0, 0);
			key0402Button.setMargin(margin);
			key0402Button.setText(keyDef.getUpperText());
			key0402Button.setFont(BUTTON_FONT);
			key0402Button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					insertKeyDefinition(keyDef);
				}
			});
		}
		return key0402Button;
	}

	private static JButton key0402Button = null;

	/**
	 * Keeps the B0402char label in step with shiftActive.
	 */
	private void refreshKey0402Text() {
		String upperText = keyDefinitions.get("B0402char").getUpperText();
		String lowerText = keyDefinitions.get("B0402char").getLowerText();
		if (shiftActive == true) {
			key0402Button.setText(upperText);
		} else {
			key0402Button.setText(lowerText);
		}

	}

	/**
	 * Key for B0403char on ButtonLine4, x Button0403Start shifted by ButtonLineOffset; built once.
	 */
	private JButton getKey0403Button() {
		if (key0403Button == null) {
			final KeyDefinition keyDef = keyDefinitions.get("B0403char");
			Integer xStart = Integer.valueOf(UIResources.getString("Button0403Start"));
			Integer yRow = Integer.valueOf(UIResources.getString("ButtonLine4"));
			Integer width = Integer.valueOf(UIResources.getString("ButtonSizeX"));
			Integer height = Integer.valueOf(UIResources.getString("ButtonSizeY"));

			key0403Button = new JButton();
			Integer xOffset = Integer.valueOf(UIResources.getString("ButtonLineOffset"));
			key0403Button.setBounds(new Rectangle(xStart + xOffset, yRow, width,
					height));

			Insets margin = new Insets(0, 0, 0, 0);
			key0403Button.setMargin(margin);
			key0403Button.setText(keyDef.getUpperText());
			key0403Button.setFont(BUTTON_FONT);
			key0403Button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					insertKeyDefinition(keyDef);
				}
			});
		}
		return key0403Button;
	}

	private static JButton key0403Button = null;

	/**
	 * Upper or lower text of B0403char by the current case.
	 */
	private void refreshKey0403Text() {
		String upperText = keyDefinitions.get("B0403char").getUpperText();
		String lowerText = keyDefinitions.get("B0403char").getLowerText();
		if (shiftActive == true) {
			key0403Button.setText(upperText);
		} else {
			key0403Button.setText(lowerText);
		}

	}

	/**
	 * Key for B0404char at Button0404Start plus the row-four offset, y ButtonLine4.
	 */
	private JButton getKey0404Button() {
		if (key0404Button == null) {
			final KeyDefinition keyDef = keyDefinitions.get("B0404char");
			Integer xStart = Integer.valueOf(UIResources.getString("Button0404Start"));
			Integer yRow = Integer.valueOf(UIResources.getString("ButtonLine4"));
			Integer width = Integer.valueOf(UIResources.getString("ButtonSizeX"));
			Integer height = Integer.valueOf(UIResources.getString("ButtonSizeY"));

			key0404Button = new JButton();
			Integer xOffset = Integer.valueOf(UIResources.getString("ButtonLineOffset"));
			key0404Button.setBounds(new Rectangle(xStart + xOffset, yRow, width,
					height));

			Insets margin = new Insets(0, 0, 0, 0);
			key0404Button.setMargin(margin);
			key0404Button.setText(keyDef.getUpperText());
			key0404Button.setFont(BUTTON_FONT);
			key0404Button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					insertKeyDefinition(keyDef);
				}
			});
		}
		return key0404Button;
	}

	private static JButton key0404Button = null;

	/**
	 * Relabels B0404char after a caps-lock toggle.
	 */
	private void refreshKey0404Text() {
		String upperText = keyDefinitions.get("B0404char").getUpperText();
		String lowerText = keyDefinitions.get("B0404char").getLowerText();
		if (shiftActive == true) {
			key0404Button.setText(upperText);
		} else {
			key0404Button.setText(lowerText);
		}

	}

	/**
	 * Key for B0405char on ButtonLine4; both Button0405Start and ButtonLineOffset must be numeric
	 * resources.
	 */
	private JButton getKey0405Button() {
		if (key0405Button == null) {
			final KeyDefinition keyDef = keyDefinitions.get("B0405char");
			Integer xStart = Integer.valueOf(UIResources.getString("Button0405Start"));
			Integer yRow = Integer.valueOf(UIResources.getString("ButtonLine4"));
			Integer width = Integer.valueOf(UIResources.getString("ButtonSizeX"));
			Integer height = Integer.valueOf(UIResources.getString("ButtonSizeY"));

			key0405Button = new JButton();
			Integer xOffset = Integer.valueOf(UIResources.getString("ButtonLineOffset"));
			key0405Button.setBounds(new Rectangle(xStart + xOffset, yRow, width,
					height));

			Insets margin = new Insets(0, 0, 0, 0);
			key0405Button.setMargin(margin);
			key0405Button.setText(keyDef.getUpperText());
			key0405Button.setFont(BUTTON_FONT);
			key0405Button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					insertKeyDefinition(keyDef);
				}
			});
		}
		return key0405Button;
	}

	private static JButton key0405Button = null;

	/**
	 * Chooses the B0405char label by shiftActive.
	 */
	private void refreshKey0405Text() {
		String upperText = keyDefinitions.get("B0405char").getUpperText();
		String lowerText = keyDefinitions.get("B0405char").getLowerText();
		if (shiftActive == true) {
			key0405Button.setText(upperText);
		} else {
			key0405Button.setText(lowerText);
		}

	}

	/**
	 * Key for B0406char at Button0406Start plus ButtonLineOffset, cached in its static field.
	 */
	private JButton getKey0406Button() {
		if (key0406Button == null) {
			final KeyDefinition keyDef = keyDefinitions.get("B0406char");
			Integer xStart = Integer.valueOf(UIResources.getString("Button0406Start"));
			Integer yRow = Integer.valueOf(UIResources.getString("ButtonLine4"));
			Integer width = Integer.valueOf(UIResources.getString("ButtonSizeX"));
			Integer height = Integer.valueOf(UIResources.getString("ButtonSizeY"));

			key0406Button = new JButton();
			Integer xOffset = Integer.valueOf(UIResources.getString("ButtonLineOffset"));
			key0406Button.setBounds(new Rectangle(xStart + xOffset, yRow, width,
					height));

			Insets margin = new Insets(0, 0, 0, 0);
			key0406Button.setMargin(margin);
			key0406Button.setText(keyDef.getUpperText());
			key0406Button.setFont(BUTTON_FONT);
			key0406Button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					insertKeyDefinition(keyDef);
				}
			});
		}
		return key0406Button;
	}

	private static JButton key0406Button = null;

	/**
	 * Keeps the B0406char label matching shiftActive.
	 */
	private void refreshKey0406Text() {
		String upperText = keyDefinitions.get("B0406char").getUpperText();
		String lowerText = keyDefinitions.get("B0406char").getLowerText();
		if (shiftActive == true) {
			key0406Button.setText(upperText);
		} else {
			key0406Button.setText(lowerText);
		}

	}

	/**
	 * Key for B0407char on row ButtonLine4, offset like the rest of the row.
	 */
	private JButton getKey0407Button() {
		if (key0407Button == null) {
			final KeyDefinition keyDef = keyDefinitions.get("B0407char");
			Integer xStart = Integer.valueOf(UIResources.getString("Button0407Start"));
			Integer yRow = Integer.valueOf(UIResources.getString("ButtonLine4"));
			Integer width = Integer.valueOf(UIResources.getString("ButtonSizeX"));
			Integer height = Integer.valueOf(UIResources.getString("ButtonSizeY"));

			key0407Button = new JButton();
			Integer xOffset = Integer.valueOf(UIResources.getString("ButtonLineOffset"));
			key0407Button.setBounds(new Rectangle(xStart + xOffset, yRow, width,
					height));

			Insets margin = new Insets(0, 0, 0, 0);
			key0407Button.setMargin(margin);
			key0407Button.setText(keyDef.getUpperText());
			key0407Button.setFont(BUTTON_FONT);
			key0407Button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					insertKeyDefinition(keyDef);
				}
			});
		}
		return key0407Button;
	}

	private static JButton key0407Button = null;

	/**
	 * Upper text of B0407char while shiftActive is true, lower text otherwise.
	 */
	private void refreshKey0407Text() {
		String upperText = keyDefinitions.get("B0407char").getUpperText();
		String lowerText = keyDefinitions.get("B0407char").getLowerText();
		if (shiftActive == true) {
			key0407Button.setText(upperText);
		} else {
			key0407Button.setText(lowerText);
		}

	}

	/**
	 * Key for B0408char at Button0408Start plus ButtonLineOffset on ButtonLine4.
	 */
	private JButton getKey0408Button() {
		if (key0408Button == null) {
			final KeyDefinition keyDef = keyDefinitions.get("B0408char");
			Integer xStart = Integer.valueOf(UIResources.getString("Button0408Start"));
			Integer yRow = Integer.valueOf(UIResources.getString("ButtonLine4"));
			Integer width = Integer.valueOf(UIResources.getString("ButtonSizeX"));
			Integer height = Integer.valueOf(UIResources.getString("ButtonSizeY"));

			key0408Button = new JButton();
			Integer xOffset = Integer.valueOf(UIResources.getString("ButtonLineOffset"));
			key0408Button.setBounds(new Rectangle(xStart + xOffset, yRow, width,
					height));

			Insets margin = new Insets(0, 0, 0, 0);
			key0408Button.setMargin(margin);
			key0408Button.setText(keyDef.getUpperText());
			key0408Button.setFont(BUTTON_FONT);
			key0408Button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					insertKeyDefinition(keyDef);
				}
			});
		}
		return key0408Button;
	}

	private static JButton key0408Button = null;

	/**
	 * Relabels the B0408char key by the current case.
	 */
	private void refreshKey0408Text() {
		String upperText = keyDefinitions.get("B0408char").getUpperText();
		String lowerText = keyDefinitions.get("B0408char").getLowerText();
		if (shiftActive == true) {
			key0408Button.setText(upperText);
		} else {
			key0408Button.setText(lowerText);
		}

	}

	/**
	 * Key for B0409char on ButtonLine4; x is the start plus the shared row offset.
	 */
	private JButton getKey0409Button() {
		if (key0409Button == null) {
			final KeyDefinition keyDef = keyDefinitions.get("B0409char");
			Integer xStart = Integer.valueOf(UIResources.getString("Button0409Start"));
			Integer yRow = Integer.valueOf(UIResources.getString("ButtonLine4"));
			Integer width = Integer.valueOf(UIResources.getString("ButtonSizeX"));
			Integer height = Integer.valueOf(UIResources.getString("ButtonSizeY"));

			key0409Button = new JButton();
			Integer xOffset = Integer.valueOf(UIResources.getString("ButtonLineOffset"));
			key0409Button.setBounds(new Rectangle(xStart + xOffset, yRow, width,
					height));

			Insets margin = new Insets(0, 0, 0, 0);
			key0409Button.setMargin(margin);
			key0409Button.setText(keyDef.getUpperText());
			key0409Button.setFont(BUTTON_FONT);
			key0409Button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					insertKeyDefinition(keyDef);
				}
			});
		}
		return key0409Button;
	}

	private static JButton key0409Button = null;

	/**
	 * Keeps the B0409char label in step after toggleCapsLock.
	 */
	private void refreshKey0409Text() {
		String upperText = keyDefinitions.get("B0409char").getUpperText();
		String lowerText = keyDefinitions.get("B0409char").getLowerText();
		if (shiftActive == true) {
			key0409Button.setText(upperText);
		} else {
			key0409Button.setText(lowerText);
		}

	}

	/**
	 * Key for B0410char at Button0410Start plus ButtonLineOffset, the tenth key of row four.
	 */
	private JButton getKey0410Button() {
		if (key0410Button == null) {
			final KeyDefinition keyDef = keyDefinitions.get("B0410char");
			Integer xStart = Integer.valueOf(UIResources.getString("Button0410Start"));
			Integer yRow = Integer.valueOf(UIResources.getString("ButtonLine4"));
			Integer width = Integer.valueOf(UIResources.getString("ButtonSizeX"));
			Integer height = Integer.valueOf(UIResources.getString("ButtonSizeY"));

			key0410Button = new JButton();
			Integer xOffset = Integer.valueOf(UIResources.getString("ButtonLineOffset"));
			key0410Button.setBounds(new Rectangle(xStart + xOffset, yRow, width,
					height));

			Insets margin = new Insets(0, 0, 0, 0);
			key0410Button.setMargin(margin);
			key0410Button.setText(keyDef.getUpperText());
			key0410Button.setFont(BUTTON_FONT);
			key0410Button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					insertKeyDefinition(keyDef);
				}
			});
		}
		return key0410Button;
	}

	private static JButton key0410Button = null;

	/**
	 * Upper or lower text of B0410char by shiftActive.
	 */
	private void refreshKey0410Text() {
		String upperText = keyDefinitions.get("B0410char").getUpperText();
		String lowerText = keyDefinitions.get("B0410char").getLowerText();
		if (shiftActive == true) {
			key0410Button.setText(upperText);
		} else {
			key0410Button.setText(lowerText);
		}

	}

    /**
     * BaseContentPanel's content hook; repeated calls get the same static panel from
     * buildMainPanel.
     */
    @Override
    protected JPanel getMainContentPanel() {
        return buildMainPanel();
    }
    /**
     * Creates the login-row buttons into instance fields, each at the fixed BUTTON_SIZE and each
     * wired to one action. buildMainPanel calls it once inside its null check. Two maintenance
     * buttons are created and shown only when FastCatController.isRendering() is true.
     */
    protected JPanel buildLoginButtons() {

        loginButton = WidgetFactory.createButton(UIResources.getString("LoginDialog.button.login"));
        loginButton.setPreferredSize(BUTTON_SIZE);
        loginButton.setMinimumSize(BUTTON_SIZE);
        loginButton.setMaximumSize(BUTTON_SIZE);
        
        exitButton = WidgetFactory.createButton(UIResources.getString("LoginDialog.button.exit"));
        exitButton.setPreferredSize(BUTTON_SIZE);
        exitButton.setMinimumSize(BUTTON_SIZE);
        exitButton.setMaximumSize(BUTTON_SIZE);
        
        clearButton = WidgetFactory.createButton(UIResources.getString("LoginDialog.button.clear"));
        clearButton.setPreferredSize(BUTTON_SIZE);
        clearButton.setMaximumSize(BUTTON_SIZE);
        clearButton.setMinimumSize(BUTTON_SIZE);

        refreshButton = WidgetFactory.createButton("Refresh");
        refreshButton.setPreferredSize(BUTTON_SIZE);
        refreshButton.setMaximumSize(BUTTON_SIZE);
        refreshButton.setMinimumSize(BUTTON_SIZE);

        forgotButton = WidgetFactory.createButton("Forgot");
        forgotButton.setPreferredSize(BUTTON_SIZE);
        forgotButton.setMaximumSize(BUTTON_SIZE);
        forgotButton.setMinimumSize(BUTTON_SIZE);
        
        // Same entry point as the on-screen Enter key and Enter typed in either field.
        loginButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                doLogin();
            }
        });

        exitButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                confirmExit();
            }
        });

        clearButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                clearLoginFields();
            }
        });

        refreshButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                returnToLauncher();
            }
        });

        forgotButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                recoverPassword();
            }
        });

        // rendering engine only
        if (FastCatController.isRendering()) {
            // The same isRendering test decides below whether these buttons are added, so add
            // never receives a null button.
            connectionTestButton  = WidgetFactory.createButton("Connection Test");
            allUsersButton = WidgetFactory.createButton("All Users");

            connectionTestButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    scanLibFolder(); 
                }
            });

            allUsersButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    alignDatabase();
                }
            });
        }
        
        // Centred row with 20-pixel horizontal and 5-pixel vertical gaps between buttons.
        FlowLayout layout = new FlowLayout(FlowLayout.CENTER, 20, 5);
        
        JPanel buttonPanel = new JPanel(layout);
        
        buttonPanel.setOpaque(false);

        buttonPanel.add(loginButton);
        buttonPanel.add(exitButton);
        buttonPanel.add(clearButton);
        buttonPanel.add(forgotButton);
        
        if (FastCatController.isRendering()) {
            buttonPanel.add(connectionTestButton);
            buttonPanel.add(allUsersButton);
        }

        
        return buttonPanel;
    }
    
    // ----------------------------------------------------------------------
    // Password recovery logic
    // ----------------------------------------------------------------------
    protected void recoverPassword() {
        // Asks for the login email and keeps prompting, with an error message each time, until the
        // entry is non-blank and passes EmailValidator or the user leaves with anything other than
        // OK. It then shows the sent-email notice and makes the reset request on a BackgroundTask.
        // The frame's glass pane is captured first, passed to the dialogs, and restored and shown
        // again on every exit.
        Component glassPane = FastCatController.getMainFrame().getGlassPane();

        String initialContent = null;
        String message = "Please enter the email address you use to log in to ACME.";
        String title = "Username Required";
        int messageType = JOptionPane.WARNING_MESSAGE;
        InputDialog pane = WidgetFactory.showInputDialog(message, title, messageType, glassPane, initialContent);

        String email = pane.getInputValue();
        int optionType = JOptionPane.OK_OPTION;
        int options = pane.getSelectedOption();
        boolean validInput = false;
        // Only OK counts; Cancel or closing the dialog ends the method right after the glass pane
        // is restored.
        if (options == optionType) {
            validInput = true;
        }
        if (!validInput) {
            FastCatController.getMainFrame().setGlassPane(glassPane);
            revalidate();
            FastCatController.getMainFrame().getGlassPane().setVisible(true);
            return;
        }

        String errorMsg = "";
        boolean shouldShowMessage = false;
        // A blank entry and a badly formatted address get different messages. The same two checks
        // are repeated inside the loop for each new entry.
        if ((email == null) || (email.trim().length() == 0)) {
            errorMsg = "Please enter a valid username.";
            shouldShowMessage = true;
        } else if (!EmailValidator.isValidEmail(email)) {
            // An email was entered but it isn't an email address. We need to verify it
            errorMsg = "The entered username\n\n"  + " [" + email + "]" + "\n\n"
                     +  "is not a properly formatted email address.\n"
                     +  "Please verify the email addres and try again.";
            shouldShowMessage = true;
        }

        // No retry limit: the loop ends only on a valid address or a non-OK choice.
        while ((shouldShowMessage)) {
            WidgetFactory.showMessage(errorMsg, "Invalid Entry", JOptionPane.PLAIN_MESSAGE);
            pane = WidgetFactory.showInputDialog(message, title, messageType, glassPane, initialContent);
            email = pane.getInputValue();

            validInput = false;
            options = pane.getSelectedOption();
            if (options == optionType) {
                validInput = true;
            }
            if (!validInput) {
                FastCatController.getMainFrame().setGlassPane(glassPane);
                revalidate();
                FastCatController.getMainFrame().getGlassPane().setVisible(true);
                return;
            }

            shouldShowMessage = false;
            errorMsg = "";
            if ((email == null) || (email.trim().length() == 0)) {
                errorMsg = "Please enter a valid username.";
                shouldShowMessage = true;
            } else if (!EmailValidator.isValidEmail(email)) {
                errorMsg = "The entered username\n\n"  + " [" + email + "]" + "\n\n"
                         +  "is not a properly formatted email address.\n"
                         +  "Please verify the email addres and try again.";
                shouldShowMessage = true;
            }
        }

        // A final copy of email so the anonymous task below can read it.
        final String e1 = email;

        message = "An email has been sent to the address entered.  "
                + "Please follow the link contained within the email to reset your password.";
        title = "Email Notification Sent";
        messageType = JOptionPane.PLAIN_MESSAGE;
        // The notice is shown before the request is sent, so it appears whatever the server later
        // answers.
        WidgetFactory.showMessage(message, title, messageType);

        BackgroundTask task = new BackgroundTask() {
            @Override
            protected void runInBackground() throws RuntimeException {

                // The email travels in the bean's build-date field, the same field doLogin uses
                // for the username.
                DeviceHistoryBean devHistBean = new DeviceHistoryBean();
                String username = e1;
                devHistBean.setBuildDate(username);

                RequestDeviceHistoryBean reqBean = new RequestDeviceHistoryBean();
                reqBean.setRequestType(5022);
                reqBean.setDeviceHistBean(devHistBean);

                ResponseBean respBean = ServerConnector.sendRequest(System.getProperty("fastcat.server.url"), reqBean, null, true);
                // Type 0 is only logged. Type 1 takes the first user in the list, stores its id in
                // currentUserId and calls FtUserService.updatePassword with that id and null. Any
                // other type does nothing.
                switch (respBean.getResponseType()) {
                    case 0:
                        LOG.error("LoginPanel.doButtonForgot -- error occurred during attempt to reset password...");
                        break;
                    case 1:
                        ResponseFtUserBean rspBean = (ResponseFtUserBean) respBean;
                        FtUserBean userbean = rspBean.getUserbeanList().get(0);
                        currentUserId = userbean.getId();
                        FtUserService.updatePassword(currentUserId, null);
                        break;
                }
            }
            @Override
            protected void runInAwt() throws RuntimeException {
                // Runs after the request whatever its outcome and puts the captured glass pane
                // back and makes it visible.
                FastCatController.getMainFrame().setGlassPane(glassPane);
                LoginPanel.this.revalidate();
                FastCatController.getMainFrame().getGlassPane().setVisible(true);
            }
        };

        task.execute();
    }

    /**
     * Re-enables every login control, Forgot included, then empties both fields and their working
     * copies. Unlike clearLoginFields, it does not reload the saved username.
     */
    public void resetForm() {
        setLoginControlsEnabled(true, true);
        passwordField.setText("");
        password = null;
        usernameField.setText("");
        username = null;

    }

    /**
     * The Enter key, exit, clear, login and refresh buttons follow state; Forgot changes only when
     * doForgot is true, so a caller can leave it as it was. enterButton comes from
     * buildKeyboardPanel and the rest from buildLoginButtons, so both must have run.
     */
    public void setLoginControlsEnabled(boolean state, boolean doForgot) {
        enterButton.setEnabled(state);
        exitButton.setEnabled(state);
        clearButton.setEnabled(state);
        loginButton.setEnabled(state);
        refreshButton.setEnabled(state);

        if (doForgot) forgotButton.setEnabled(state);
    }

    /**
     * 0 until a login or reset response sets it, since a static int starts at zero.
     */
    public static int getCurrentUserId() {
        return currentUserId;
    }

    // --------------------------------------------------------------------------------
    // Button actions
    // --------------------------------------------------------------------------------
    private void returnToLauncher() {
        FastCatApplication.getInstance().refresh();
    }

    /**
     * doCheckLoginInfo -- check id & password.
     *
     */
    private void doLogin() {
        if (LOG.isInfoEnabled()) {
            LOG.info("LoginDialog.doCheckLoginInfo() - invoked.");
        }

        // Resets the outcome flags for this attempt and disables every control, Forgot included,
        // so further clicks or Enter presses cannot start a second login while one runs. Each
        // failure path turns them back on through restoreLoginForm or runInAwt.
        loginValid = true;
        firstLogin = false;
        setLoginControlsEnabled(false, true);

        this.username = usernameField.getText();
        // With no username, a message is shown and the form restored, which reloads any saved
        // username, and no request is made.
        if ((username == null) || (username.equals(""))) {
            Component glassPane = FastCatController.getMainFrame().getGlassPane();
            WidgetFactory.showMessage("The user name is invalid.  Please specify a valid user name.",
                                                "Invalid User Name", JOptionPane.PLAIN_MESSAGE, glassPane);
            FastCatController.getMainFrame().setGlassPane(glassPane);
            FastCatController.getMainFrame().getGlassPane().setVisible(true);
            repaint();
            restoreLoginForm();
            return;
        }

        //get the password from the TextBox
        this.password = String.valueOf(passwordField.getPassword());
        // The empty-password case is handled like the empty username: message, glass pane
        // restored, form reset, no request.
        if ((this.password == null) || (this.password.equals(""))) {
            Component glassPane = FastCatController.getMainFrame().getGlassPane();
            WidgetFactory.showMessage("The password is invalid.  Please specify a valid password.",
                                                "Invalid Password", JOptionPane.PLAIN_MESSAGE, glassPane);
            FastCatController.getMainFrame().setGlassPane(glassPane);
            FastCatController.getMainFrame().getGlassPane().setVisible(true);
            repaint();
            restoreLoginForm();
            return;
        }

        BackgroundTask task = new BackgroundTask() {
            protected void runInBackground() throws RuntimeException {
                if (LOG.isInfoEnabled()) LOG.info("LoginDialog.doCheckLoginInfo.doWorkOutsideAWT() - checking login id = ["
                    +  LoginPanel.this.username + "]");

                // Online mode asks the server; otherwise the check is made against the locally
                // cached user.
                if (ClientMode.isOnline()) {

                    String saltedHash = null;
                    try {
                        // Only a freshly salted hash of the typed password goes into the request.
                        // If hashing throws, both catches leave saltedHash null and the attempt
                        // ends as invalid.
                        saltedHash = PasswordHasher.createSaltedHash(LoginPanel.this.password);
                        if (LOG.isInfoEnabled())
                            LOG.info("LoginPanel.doCheckLoginInfo().new SwingWorker() {...}.doWorkOutsideAWT"
                                + " - saltedHash created");

                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    } catch (InvalidKeySpecException e) {
                        e.printStackTrace();
                    }
                    if (saltedHash == null) {
                        LoginPanel.this.loginValid = false;
                        return;
                    }

                    DeviceHistoryBean devHistBean = new DeviceHistoryBean();
                    String username = LoginPanel.this.username;
                    // The username goes in the build-date field and the hash in the update-key
                    // field of the request bean.
                    devHistBean.setBuildDate(username);
                    devHistBean.setUpdateKey(saltedHash);

                    RequestDeviceHistoryBean reqBean = new RequestDeviceHistoryBean();
                    reqBean.setRequestType(5020);
                    reqBean.setDeviceHistBean(devHistBean);

                    String serverAddress = System.getProperty("fastcat.server.url");

                    LOG.info("---> Sending request [" + reqBean.getRequestType() + "]...");

                    ResponseBean respBean = ServerConnector.sendRequest(serverAddress,
                            reqBean, null, true);
                    LOG.info("------> received response [" + ResponseTypeNames.getName(respBean.getResponseType()) + "].");

                    // Type 0 is handled as an error response (cast to ErrorResponseBean) and type
                    // 1 as a user list; any other type marks the login invalid.
                    switch (respBean.getResponseType()) {
                        case 0:
                            if (LOG.isEnabledFor(Level.ERROR)) LOG.error(
                                "LoginDialog.doCheckLoginInfo.doWorkOutsideAWT() - error occurred retrieving all users."
                                + ((ErrorResponseBean) respBean).getErrorCode());
                            LoginPanel.this.loginValid = false;
                            return;

                        case 1:
                            ResponseFtUserBean rspBean = (ResponseFtUserBean) respBean;
                            ArrayList users = rspBean.getUserbeanList();
                            // An empty or missing user list counts as a failed login.
                            if ((users == null) || (users.isEmpty())) {
                                LoginPanel.this.loginValid = false;
                                return;
                            } else {
                                // The first returned user is the one logged in. Its cached copy is
                                // checked before the new data is saved: a cached user with no
                                // stored password sets firstLogin, and a user not cached yet
                                // leaves it false.
                                currentUserId = ((FtUserBean) users.get(0)).getId();
                                FtUserBean cachedUser = FtUserService.findById(currentUserId);
                                firstLogin = (cachedUser != null) && ((cachedUser.getPassword() == null) || (cachedUser.getPassword().trim().length() == 0));
                                FtUserService.saveUser((FtUserBean) (users.get(0)), null);
                            }

                            // loginValid is still true at this point. The upgrade runs only while
                            // LicenseState says the seat has not been upgraded, and a failed
                            // upgrade exits the application.
                            if ((LoginPanel.this.loginValid) && (!LicenseState.isSeatUpgraded())) {
                                if (LOG.isInfoEnabled()) LOG.info("LoginPanel.upgradingSeatLicense...");
                                upgradeSeatLicense();
                            }
                            // collect the project summaries of all returned users

                            ArrayList summaries = new ArrayList();

                            // Builds one summary per project of every returned user, holding only
                            // the project id; ids shared by several users are added once per user.
                            for (Iterator usersIter = users.iterator(); usersIter.hasNext();) {
                                FtUserBean ftUser = (FtUserBean) usersIter.next();

                                for (FtUserProjectBean userProjBean : ftUser.getProjectList()) {
                                    PublishableSummaryBean projSummaryBean = new PublishableSummaryBean();
                                    projSummaryBean.setId(userProjBean.getIdProj());
                                    summaries.add(projSummaryBean);
                                }
                            }

                            RequestSummaryBean reqSummaryBean = new RequestSummaryBean();
                            reqSummaryBean.setRequestType(5021);
                            reqSummaryBean.setBeanList(summaries);

                            serverAddress = System.getProperty("fastcat.server.url");
                            LOG.error("---> Sending request for projects [" + reqSummaryBean.getRequestType() + "]...");

                            respBean = ServerConnector.sendRequest(serverAddress,
                                    reqSummaryBean, null, true);
                            LOG.error("------> received response [" + ResponseTypeNames.getName(respBean.getResponseType()) + "].");

                            // An error, an empty project list or any other type marks the login
                            // invalid, even though the user record was already saved above.
                            switch (respBean.getResponseType()) {
                                case 0:
                                    if (LOG.isEnabledFor(Level.ERROR)) LOG.error(
                                        "LoginDialog.doCheckLoginInfo.doWorkOutsideAWT() - error occurred reteiving all projects.");
                                    LoginPanel.this.loginValid = false;
                                    break;

                                case 1:
                                    ResponseProjectBean projRspBean = (ResponseProjectBean) respBean;
                                    ArrayList projects = projRspBean.getProjectBeanList();
                                    if ((projects == null) || (projects.isEmpty())) {
                                        LoginPanel.this.loginValid = false;
                                    } else {
                                        //now, we store these project list here.
                                        ProjectDao.saveProjects(projects, null, null);
                                    }
                                    break;

                                default: // something didn't work....
                                    LoginPanel.this.loginValid = false;
                                    break;
                            } // end-of switch on response-type project_summary
                            // break, not return, so the shared success handling below still runs
                            // and checks loginValid.
                            break;
                        default: // something didn't work
                            LoginPanel.this.loginValid = false;
                            return;
                    }

                } else {
                    // Offline, the user must exist locally with a non-blank stored hash, and
                    // validatePassword compares the typed password with it. A missing user or a
                    // blank hash fails without trying.
                    FtUserBean ftUserBean = null;
                    try {
                        ftUserBean = FtUserService.findByUsername(LoginPanel.this.username);
                        if ((ftUserBean != null) && ((ftUserBean.getPassword() != null) && (ftUserBean.getPassword().trim().length() != 0))) {

                            LoginPanel.this.loginValid = PasswordHasher.validatePassword(LoginPanel.this.password, ftUserBean.getPassword());
                            if (LoginPanel.this.loginValid) {
                                currentUserId = ftUserBean.getId();
                            } else {
                                if (LOG.isInfoEnabled()) {
                                    LOG.info("LoginPanel.doCheckLoginInfo - password didn't match");
                                }
                            }
                        } else {
                            if (LOG.isInfoEnabled()) {
                                LOG.info("LoginPanel.doCheckLoginInfo().new SwingWorker().doWorkOutsideAWT"
                                        + " - validating password for user = ["
                                        + LoginPanel.this.username + "]");
                            }
                            LoginPanel.this.loginValid = false;
                        }
                    } catch (NoSuchAlgorithmException e) {
                        if (LOG.isEnabledFor(Level.ERROR)) {
                            LOG.error("LoginDialog.doCheckLoginInfo.doWorkOutsideAWT() - error occurred validating password.");
                        }
                        LoginPanel.this.loginValid = false;
                    } catch (InvalidKeySpecException e) {
                        if (LOG.isEnabledFor(Level.ERROR)) {
                            LOG.error("LoginDialog.doCheckLoginInfo.doWorkOutsideAWT() - error occurred validating password.");
                        }
                        LoginPanel.this.loginValid = false;
                    }
                }

                // On success the user id, login name and display text are published as system
                // properties and the id is handed to UserSession.
                if (LoginPanel.this.loginValid) {
                    System.setProperty("current.user",String.valueOf(currentUserId));
                    // findById must return a user here: the online path saved it above and the
                    // offline path found it by name.
                    FtUserBean loggedInUserBean = FtUserService.findById(currentUserId);
                    System.setProperty("current.user.login",String.valueOf(loggedInUserBean.getUsername()));
                    System.setProperty("current.username",String.valueOf(loggedInUserBean.toString()));

                    if (LOG.isEnabledFor(Level.WARN)) {
                        LOG.warn("LoginPanel.doCheckLoginInfo() - Login successful for user = ["
                            + (loggedInUserBean.getUsername()) + "]");
                    }
                    UserSession.setUserId(currentUserId);

                    // Two fixed usernames become super users and do not write the saved-username
                    // file. Every other user overwrites user.properties with their username so the
                    // next loadSavedUsername prefills it.
                    if ((loggedInUserBean.getUsername().equals("jane.doe.dev")) ||
                            (loggedInUserBean.getUsername().equals("john.roe.dev"))) {
                        System.setProperty("current.user.is.super", loggedInUserBean.getUsername());
                        UserSession.setSuperUser(true);
                    } else {
                        try {
                            StringBuilder sb = new StringBuilder();
                            sb.append(System.getProperty("application.home"));
                            sb.append(File.separator);
                            sb.append("user.properties");
                            // FileWriter truncates the file, so it always holds just the latest
                            // username.
                            FileWriter fstream = new FileWriter(sb.toString());
                            fstream.write(FtUserService.findById(currentUserId).getUsername());
                            fstream.close();
                        } catch (IOException e) {
                            LOG.error(e);
                        }
                    }
                } else{
                    LoginPanel.this.loginValid = false;
                }
            } // end-of do-work-outside AWT

            protected void runInAwt() throws RuntimeException {
                // On failure: message, controls enabled again, and both fields cleared, with the
                // saved username reloaded.
                if (!LoginPanel.this.loginValid) {

                    Component glassPane = FastCatController.getMainFrame().getGlassPane();
                    WidgetFactory.showMessage(
                            "The user name/password combination is invalid.  Please specify a valid user name and password.",
                            "Login Failed", JOptionPane.PLAIN_MESSAGE, glassPane);
                    FastCatController.getMainFrame().setGlassPane(glassPane);
                    FastCatController.getMainFrame().getGlassPane().setVisible(true);

                    setLoginControlsEnabled(true, true);
                    clearLoginFields();
                    restoreLoginForm();

                } else {
                    // A first login goes to the change-password screen with the username and
                    // returns before the version check.
                    if (firstLogin) { // a user whose password is not held here yet: first login
                        FastCatController.doUIAction(ClientAction.SHOW_CHANGE_PASSWORD, null, LoginPanel.this.username);
                        return;
                    }
                    // Otherwise FastCatApplication.isShowVersion picks between the version screen
                    // and the normal post-login action.
                    if (FastCatApplication.isShowVersion()) {
                         FastCatController.doUIAction(ClientAction.SHOW_VERSION, null, null);
                     } else {
                        FastCatController.doUIAction(ClientAction.LOGIN_SUCCESSFUL, null, null);
                     }
                }
            } // end-of doWorkInsideAWT()
        }; // end-of login-process

        task.execute();
    }

    /**
     * Re-enables every control, Forgot included, and clears both fields. Clearing also reloads the
     * saved username and moves focus.
     */
    private void restoreLoginForm() {
        setLoginControlsEnabled(true, true);
        clearLoginFields();
    }

    private void confirmExit() {


        // Only an explicit Yes shuts the application down; No or closing the dialog just puts the
        // glass pane back.
        Component glassPane = FastCatController.getMainFrame().getGlassPane();

        if (WidgetFactory.showConfirm("Are you sure you wish to exit the application?",
                "Exit application?", JOptionPane.YES_NO_OPTION, glassPane) == JOptionPane.YES_OPTION) {
            FastCatController.doUIAction(ClientAction.SYSTEM_SHUTDOWN, null, null);

        } else {
            FastCatController.getMainFrame().setGlassPane(glassPane);
            revalidate();
            FastCatController.getMainFrame().getGlassPane().setVisible(true);
            return;
        }
    }

    /**
     * Runs on the login background thread. It asks SeatLicenseService for an upgrade for the
     * current username; a ResponseFtClientSeatBean supplies the seat bean and its status,
     * otherwise statusCode stays -1. Type 0 shows a connection-refused message and exits. Type 1
     * installs the license only for status 8100 and then marks LicenseState; any other status or a
     * failed install shows the service's error and exits. Other types change nothing.
     */
    protected void upgradeSeatLicense() {
        ResponseBean respBean = null;
        FtClientSeatBean ftSeatBean = null;
        int statusCode = -1;

        respBean = SeatLicenseService.requestSeatUpgrade(ftSeatBean, username);

        if (respBean instanceof ResponseFtClientSeatBean) {
            ftSeatBean = ((ResponseFtClientSeatBean) respBean).getClientSeatBean();
            statusCode = ftSeatBean.getStatus();
        }

        switch (respBean.getResponseType()) {
            case 0:
                if (LOG.isEnabledFor(Level.ERROR)) {
                    LOG.error("LoginPanel.doSeatLicenseUpgrade - error occurred while upgrading the serial"
                        + " number information.");
                }
                WidgetFactory.showMessage(
                    UIResources.getString("LicenseDialog.dialog.message.connection.refused"),
                    UIResources.getString("LicenseDialog.dialog.message.title.connection.refused"),
                    JOptionPane.PLAIN_MESSAGE);
                FastCatApplication.exitApplication();
                break;

            case 1:
                boolean upgradeSuccess = false;
                if (statusCode == 8100) {
                    upgradeSuccess = SeatLicenseService.installSeatLicense(ftSeatBean, false);

                    if (upgradeSuccess) {
                        LicenseState.markSeatUpgraded();
                    } else {
                        if (LOG.isEnabledFor(Level.ERROR)) {
                            LOG.error("LoginPanel.doSeatLicenseUpgrade - error occurred" +
                                    " installing new serial number info!!");
                        }
                        WidgetFactory.showMessage(SeatLicenseService.getErrorMessage(),
                                SeatLicenseService.getErrorTitle(),
                                JOptionPane.OK_OPTION);
                        FastCatApplication.exitApplication();
                    }
                } else {
                    // upgrade status was not accepted
                    if (LOG.isEnabledFor(Level.ERROR)) {
                        LOG.error("LoginPanel.doSeatLicenseUpgrade - error occurred while"
                            + " performing serial number upgrade!!  Status code: "
                            + statusCode);
                    }
                    WidgetFactory.showMessage(SeatLicenseService.getErrorMessage(), SeatLicenseService.getErrorTitle(),
                            JOptionPane.OK_OPTION);
                    FastCatApplication.exitApplication();
                }
                break;

        } // end-of switch on response type
    } // end-of do-seat-license-upgrade

    /**
     * Empties both fields and their working copies, then loadSavedUsername refills the username
     * when user.properties exists. So Clear can leave a name in place, and in that case focus
     * moves to the password field.
     */
    protected void clearLoginFields() {
        this.password = null;
        passwordField.setText("");
        this.username = null;
        usernameField.setText("");
        loadSavedUsername();
    }

    /**
     * Hides this panel and passes the numeric string on to the controller's support-upload action.
     */
    protected void launchSupportUpload(String support) {
        setVisible(false);
        FastCatController.doUIAction(ClientAction.LAUNCH_SUPPORT_UPLOAD_TOOL, null, support);
    }

    /**
     * Hides this panel and passes the numeric project string to the controller's repair action.
     */
    protected void launchProjectRepair(String projNum) {
        setVisible(false);
        FastCatController.doUIAction(ClientAction.LAUNCH_PROJECT_REPAIR_TOOL, null, projNum);
    }


    /**
     * A thin 680x14 strip that draws a triangle: pointing down when selected, pointing right when
     * not. Any click flips the state, and every state change calls the outer
     * updateKeyboardVisibility, which shows or hides the keyboard.
     */
    public class KeyboardToggle extends JPanel {
        boolean selected;
        /**
         * Returned by all three size getters, so BoxLayout keeps the strip at exactly 680 by 14.
         */
        Dimension size = new Dimension(680, 14);
        final int midY = 7;
        /**
         * Three points each, inside a 14-pixel square. The first pair gives a flat top at y 7 with
         * its point down at (7,13); the second gives a flat left edge at x 1 with its point at
         * (7,7).
         */
        int expandedXs[] = new int[]{1, 7, 13};
        int expandedYs[] = new int[]{7, 13, 7};
        int collapsedXs[] = new int[]{1, 1, 7};
        int collapsedYs[] = new int[]{1, 13, 7};
        Polygon expandedArrow = new Polygon(expandedXs, expandedYs, 3);
        Polygon collapsedArrow = new Polygon(collapsedXs, collapsedYs, 3);
        public KeyboardToggle() {
            // This first setSelected already calls updateKeyboardVisibility, which returns early
            // during buildMainPanel because keyboardPanel does not exist yet.
            setSelected(false);
            setOpaque(false);
            addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    toggle();
                }
            });
        }

        public void toggle() {
            setSelected(!isSelected());
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            // The field is stored before the update, because updateKeyboardVisibility reads it
            // back through isSelected.
            this.selected = selected;
            // Runs even when the value has not changed, so setting true again re-adds cardPanel
            // and revalidates.
            updateKeyboardVisibility();
        }

        @Override
        public Dimension getMinimumSize() {
            return size;
        }

        @Override
        public Dimension getPreferredSize() {
            return size;
        }

        @Override
        public Dimension getMaximumSize() {
            return size;
        }

        @Override
        public void paint(Graphics g) {
            g.setColor(Color.gray);
            if (isSelected()) {
                g.fillPolygon(expandedArrow);
            } else {
                g.fillPolygon(collapsedArrow);
            }
        }
    }

}
