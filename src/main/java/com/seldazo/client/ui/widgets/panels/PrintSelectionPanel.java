/*
 * Builds a one-column grid of print choices for the sheet manager of one host. Cancel and Print
 * Preview close the visor and the print panel, then hand any action to the controller. The four
 * job buttons read the current sheet, revision and markups on the event thread, close the panel,
 * and print or export in a background task. The PDF and with-markups flags pick one of four
 * PrintUtils calls.
 */
package com.seldazo.client.ui.widgets.panels;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;

import com.seldazo.client.controller.ClientAction;
import com.seldazo.client.controller.FastCatController;
import com.seldazo.client.core.worker.BackgroundTask;
import com.seldazo.client.grid.SheetManager;
import com.seldazo.common.beans.persist.FtDrawingRevBean;
import com.seldazo.common.beans.persist.FtMarkupBean;
import com.seldazo.common.beans.wrappers.SheetBeanWrapper;
import com.seldazo.common.ui.print.PrintUtils;

/**
 * The print choices of a viewer for the sheet in view, or the revision in view: print the part in view (through
 * the print preview), print the whole sheet or revision with or without the markups shown on it, export it to a
 * PDF file with or without them, or cancel.
 */
public class PrintSelectionPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    private final String host;

    public PrintSelectionPanel(String host) {
        super(new GridLayout(0, 1, 6, 6));
        this.host = host;
        // Read once, when the panel is built, so the labels name a revision only if one was in
        // view at that moment.
        String what = FastCatController.getSheetManager(host).getCurrentRevision() != null ? "Revision" : "Sheet";
        setBorder(BorderFactory.createTitledBorder("Print"));
        add(button("Print Preview...", ClientAction.PRINT_PREVIEW_LAUNCH));
        add(job("Print " + what, false, false));
        add(job("Print " + what + " with Markups", true, false));
        add(job("Export " + what + " to PDF...", false, true));
        add(job("Export " + what + " with Markups to PDF...", true, true));
        add(button("Cancel", null));
    }

    /**
     * A null action, as Cancel passes, makes the button only close the visor and the print panel.
     */
    private JButton button(String text, final ClientAction action) {
        JButton b = new JButton(text);
        b.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                FastCatController.hideVisor();
                FastCatController.disposePrintPanel();
                if (action != null) {
                    FastCatController.doUIAction(action, host, null);
                }
            }
        });
        return b;
    }

    /** A button that prints or exports the whole sheet (or revision) in view, off the event thread. */
    private JButton job(String text, final boolean withMarkups, final boolean toPdf) {
        JButton b = new JButton(text);
        b.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Everything the task needs is read here, on the event thread and before the panel
                // is disposed, and held in finals so the background code touches no Swing state.
                SheetManager manager = FastCatController.getSheetManager(host);
                SheetBeanWrapper sheet = manager.getCurrentSheet();
                FtDrawingRevBean revision = manager.getCurrentRevision();
                // The revision's own file is printed when a revision is in view, otherwise the
                // sheet's file.
                final String path = revision != null ? revision.getFullPath() : sheet.getFullPath();
                // With sheet number A-101 and revision 3 the label is "A-101 Rev 3"; without a
                // revision it is just "A-101".
                final String label = revision != null
                        ? sheet.getSheetNumber() + " Rev " + revision.getRevNumber() : sheet.getSheetNumber();
                // The markups selected in the info panels; the next line takes every markup of the
                // sheet, and both lists go to the with-markups calls.
                final ArrayList<FtMarkupBean> shown = manager.getSheetInfoPanels().getSelectedMarkUps();
                final ArrayList<FtMarkupBean> all = sheet.getMarkupBeanList();
                FastCatController.hideVisor();
                FastCatController.disposePrintPanel();
                new BackgroundTask() {
                    @Override
                    protected void runInBackground() throws RuntimeException {
                        if (toPdf && withMarkups) {
                            PrintUtils.exportPdfWithMarkups(path, shown, label, all);
                        } else if (toPdf) {
                            // The PDF export without markups passes null for both markup lists and
                            // false for both flags.
                            PrintUtils.exportPdfWithMarkupsOptions(path, null, label, null, false, false);
                        } else if (withMarkups) {
                            PrintUtils.printPdfSheetWithMarkups(path, shown, label, all);
                        } else {
                            PrintUtils.printSheetJpg(path);
                        }
                    }

                    @Override
                    protected void runInAwt() throws RuntimeException {
                        FastCatController.getMainFrame().isRendering();
                    }
                }.execute();
            }
        });
        return b;
    }
}
