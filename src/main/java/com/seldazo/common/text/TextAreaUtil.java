package com.seldazo.common.text;

import java.awt.Frame;
import java.awt.Window;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

import com.inet.jortho.SpellCheckerDialog;

import io.github.geniot.jortho.SpellChecker;

/**
 * Spell checking of text areas, with JOrtho's English dictionary.
 */
public class TextAreaUtil {

    private static Logger logger = Logger.getLogger(TextAreaUtil.class);

    private static boolean dictionariesRegistered;

    private TextAreaUtil() {
    }

    /**
     * Checks the text area word by word in the spelling dialog, over the given frame (or the area's
     * own frame when null); with focusAfter the area has the keyboard focus again afterwards.
     */
    public static void spellCheck(JTextArea textArea, Frame owner, boolean focusAfter) {
        if (owner == null) {
            Window window = SwingUtilities.getWindowAncestor(textArea);
            if (window instanceof Frame) {
                owner = (Frame) window;
            }
        }
        SpellCheckerDialog dialog = new SpellCheckerDialog(owner, textArea);
        dialog.setLocationRelativeTo(textArea);
        dialog.setVisible(true);
        if (focusAfter) {
            textArea.requestFocusInWindow();
        }
    }

    /**
     * Sets the text area up for spell checking while typing: a popup menu of corrections on the
     * right mouse button, the F7 short key for the spelling dialog, and misspelled words underlined.
     */
    public static void setup(JTextArea textArea, boolean hasPopup, boolean hasShortKey, boolean hasAutoSpell) {
        registerDictionaries();
        SpellChecker.register(textArea, hasPopup, false, hasShortKey, hasAutoSpell);
    }

    /**
     * Registers JOrtho's English dictionary (from the jortho jar) once; it loads in the background.
     */
    public static synchronized void registerDictionaries() {
        if (!dictionariesRegistered) {
            URL config = SpellChecker.class.getResource("/dictionaries.cnf");
            try {
                SpellChecker.registerDictionaries(new URL(config, "."), "en");
                dictionariesRegistered = true;
            } catch (MalformedURLException e) {
                logger.error("TextAreaUtil.registerDictionaries() - bad dictionary location [" + config + "]: ", e);
            }
        }
    }
}
