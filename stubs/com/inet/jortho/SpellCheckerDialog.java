// Stand-in for JOrtho's com.inet.jortho.SpellCheckerDialog (package-private in the served jar): a dialog over the public API of io.github.geniot:jortho.
package com.inet.jortho;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

import com.seldazo.common.text.TextAreaUtil;

import io.github.geniot.jortho.CheckerListener;
import io.github.geniot.jortho.SpellChecker;

/**
 * Checks the words of a text component one misspelled word after another and offers corrections:
 * change (once or everywhere), ignore (once or everywhere) or close. The dictionary (English, from
 * the jortho jar, registered through TextAreaUtil) and its suggestions come from jortho's public
 * SpellChecker and CheckerListener.
 */
public class SpellCheckerDialog extends JDialog implements ActionListener {

    private final JTextComponent textComponent;
    private final WordChecker checker;
    private final Set<String> ignoredWords = new HashSet<String>();

    private final JLabel wordLabel = new JLabel(" ");
    private final JTextField wordField = new JTextField(20);
    private final JList<String> suggestionList = new JList<String>();
    private final JButton changeButton = new JButton("Change");
    private final JButton changeAllButton = new JButton("Change All");
    private final JButton ignoreButton = new JButton("Ignore");
    private final JButton ignoreAllButton = new JButton("Ignore All");
    private final JButton closeButton = new JButton("Close");

    /** Where the search for the next misspelled word goes on. */
    private int position;
    /** The misspelled word shown, and where it starts. */
    private String word;
    private int wordStart;

    public SpellCheckerDialog(Frame owner, JTextComponent textComponent) {
        super(owner, "Spelling", true);
        this.textComponent = textComponent;
        awaitDictionary();
        checker = new WordChecker();

        JPanel wordPanel = new JPanel(new GridLayout(0, 1, 4, 4));
        wordPanel.add(new JLabel("Not in dictionary:"));
        wordPanel.add(wordLabel);
        wordPanel.add(new JLabel("Change to:"));
        wordPanel.add(wordField);
        JPanel suggestionPanel = new JPanel(new BorderLayout(4, 4));
        suggestionPanel.add(new JLabel("Suggestions:"), BorderLayout.NORTH);
        suggestionPanel.add(new JScrollPane(suggestionList), BorderLayout.CENTER);
        JPanel left = new JPanel(new BorderLayout(4, 8));
        left.add(wordPanel, BorderLayout.NORTH);
        left.add(suggestionPanel, BorderLayout.CENTER);

        JPanel buttons = new JPanel(new GridLayout(0, 1, 4, 4));
        for (JButton button : new JButton[] {ignoreButton, ignoreAllButton, changeButton, changeAllButton, closeButton }) {
            button.addActionListener(this);
            buttons.add(button);
        }
        JPanel right = new JPanel(new BorderLayout());
        right.add(buttons, BorderLayout.NORTH);

        JPanel content = new JPanel(new BorderLayout(8, 8));
        content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        content.add(left, BorderLayout.CENTER);
        content.add(right, BorderLayout.EAST);
        setContentPane(content);

        suggestionList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                if (suggestionList.getSelectedValue() != null) {
                    wordField.setText(suggestionList.getSelectedValue());
                }
            }
        });
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pack();
    }

    /**
     * Showing starts the check at the beginning of the text; with nothing misspelled the dialog
     * says so instead of opening.
     */
    public void setVisible(boolean visible) {
        if (visible && !isVisible()) {
            position = 0;
            if (!findNext()) {
                return;
            }
        }
        super.setVisible(visible);
    }

    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == closeButton) {
            dispose();
            return;
        }
        if (source == changeButton) {
            replace(wordStart, word, wordField.getText());
        } else if (source == changeAllButton) {
            String original = word;
            String replacement = wordField.getText();
            String text = textComponent.getText();
            int from = 0;
            int index;
            while ((index = indexOfWord(text, original, from)) >= 0) {
                replace(index, original, replacement);
                text = textComponent.getText();
                from = index + replacement.length();
            }
        } else if (source == ignoreAllButton) {
            ignoredWords.add(word);
            position = wordStart + word.length();
        } else {
            position = wordStart + word.length();
        }
        if (!findNext()) {
            dispose();
        }
    }

    /**
     * Shows the next misspelled word from the current position; false (after telling the user)
     * when there is none.
     */
    private boolean findNext() {
        String text = textComponent.getText();
        BreakIterator words = BreakIterator.getWordInstance();
        words.setText(text);
        int start = words.first();
        for (int end = words.next(); end != BreakIterator.DONE; start = end, end = words.next()) {
            String candidate = text.substring(start, end);
            if (start < position || !Character.isLetter(candidate.charAt(0)) || ignoredWords.contains(candidate)) {
                continue;
            }
            List<String> suggestions = checker.check(textComponent, start);
            if (suggestions != null) {
                word = candidate;
                wordStart = start;
                wordLabel.setText(candidate);
                wordField.setText(suggestions.isEmpty() ? candidate : suggestions.get(0));
                suggestionList.setListData(suggestions.toArray(new String[0]));
                textComponent.select(start, end);
                return true;
            }
        }
        JOptionPane.showMessageDialog(getOwner(), "The spelling check is complete.", "Spelling",
                JOptionPane.INFORMATION_MESSAGE);
        return false;
    }

    private void replace(int start, String original, String replacement) {
        try {
            textComponent.getDocument().remove(start, original.length());
            textComponent.getDocument().insertString(start, replacement, null);
            position = start + replacement.length();
        } catch (BadLocationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int indexOfWord(String text, String word, int from) {
        int index = text.indexOf(word, from);
        while (index >= 0) {
            boolean before = index == 0 || !Character.isLetterOrDigit(text.charAt(index - 1));
            int end = index + word.length();
            boolean after = end == text.length() || !Character.isLetterOrDigit(text.charAt(end));
            if (before && after) {
                return index;
            }
            index = text.indexOf(word, index + 1);
        }
        return -1;
    }

    /**
     * Has the English dictionary registered (once, shared with TextAreaUtil.setup) and waits until it is ready.
     */
    private static synchronized void awaitDictionary() {
        TextAreaUtil.registerDictionaries();
        for (int i = 0; i < 200 && !SpellChecker.isDictionaryLoaded(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /**
     * Asks jortho's popup logic about the word at a position: it reports a misspelled word with
     * its suggestions through the two hooks below.
     */
    private static class WordChecker extends CheckerListener {

        private int cursor;
        private List<String> suggestions;

        WordChecker() {
            super(new JMenu(), null);
        }

        /**
         * The suggestions for the misspelled word at the offset (maybe none), or null when the word
         * is right.
         */
        List<String> check(JTextComponent text, int offset) {
            cursor = offset;
            suggestions = null;
            JPopupMenu popup = new JPopupMenu();
            popup.setInvoker(text);
            popupMenuWillBecomeVisible(new PopupMenuEvent(popup));
            return suggestions;
        }

        protected int getCursorPosition(JTextComponent text) {
            return cursor;
        }

        @SuppressWarnings("rawtypes")
        protected void addSuggestionMenuItem(JTextComponent text, int offset, int length, List list, boolean firstUpper) {
            suggestions = new ArrayList<String>();
            for (Object suggestion : list) {
                String word = suggestion.toString();
                suggestions.add(firstUpper ? Character.toUpperCase(word.charAt(0)) + word.substring(1) : word);
            }
        }

        protected void addMenuItemAddToDictionary(JTextComponent text, String word, boolean addSeparator) {
            if (suggestions == null) {
                suggestions = new ArrayList<String>();
            }
        }
    }
}
