// Stand-in for Flamingo 4.x org.jvnet.flamingo.ribbon.JRibbon (plain Swing ribbon stand-in).
package org.jvnet.flamingo.ribbon;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jvnet.flamingo.ribbon.ui.appmenu.JRibbonApplicationMenuButton;

/**
 * The ribbon: the application menu button and the task toggle buttons in a row, over a card of the
 * selected task's bands. Contextual task groups add their tasks to the row while they are visible.
 */
public class JRibbon extends JPanel {

    private final List<RibbonTask> tasks = new ArrayList<RibbonTask>();
    private final List<RibbonContextualTaskGroup> contextualGroups = new ArrayList<RibbonContextualTaskGroup>();
    private final List<RibbonContextualTaskGroup> visibleGroups = new ArrayList<RibbonContextualTaskGroup>();
    private final Map<RibbonTask, String> cardNames = new IdentityHashMap<RibbonTask, String>();

    private final JRibbonApplicationMenuButton applicationMenuButton = new JRibbonApplicationMenuButton();
    private final JPanel taskBar = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
    private final CardLayout cardLayout = new CardLayout();
    private final JPanel bandCards = new JPanel(cardLayout);
    private final ButtonGroup taskButtons = new ButtonGroup();

    private RibbonTask selectedTask;
    private int cardCount;

    public JRibbon() {
        super(new BorderLayout());
        JPanel top = new JPanel(new BorderLayout());
        top.add(applicationMenuButton, BorderLayout.WEST);
        top.add(taskBar, BorderLayout.CENTER);
        add(top, BorderLayout.NORTH);
        add(bandCards, BorderLayout.CENTER);
        setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
    }

    public void addTask(RibbonTask task) {
        tasks.add(task);
        register(task);
        rebuildTaskBar();
        if (selectedTask == null) {
            setSelectedTask(task);
        }
    }

    public void addContextualTaskGroup(RibbonContextualTaskGroup group) {
        contextualGroups.add(group);
    }

    /**
     * Shows or hides a contextual group's tasks. A hidden group is dropped (its bands may move to a
     * later task); hiding the group of the selected task selects the first task.
     */
    public void setVisible(RibbonContextualTaskGroup group, boolean visible) {
        if (visible) {
            if (!visibleGroups.contains(group)) {
                visibleGroups.add(group);
                for (int i = 0; i < group.getTaskCount(); i++) {
                    register(group.getTask(i));
                }
            }
        } else {
            visibleGroups.remove(group);
            contextualGroups.remove(group);
            boolean selectedHidden = false;
            for (int i = 0; i < group.getTaskCount(); i++) {
                RibbonTask task = group.getTask(i);
                selectedHidden |= task == selectedTask;
                taskButtons.remove(task.getJRibbonTaskToggleButton());
                String name = cardNames.remove(task);
                if (name != null) {
                    bandCards.remove(task.getBandPanel());
                }
            }
            if (selectedHidden) {
                selectedTask = null;
                if (!tasks.isEmpty()) {
                    setSelectedTask(tasks.get(0));
                }
            }
        }
        rebuildTaskBar();
    }

    public void setSelectedTask(RibbonTask task) {
        if (!cardNames.containsKey(task)) {
            throw new IllegalArgumentException("Task " + task.getTitle() + " is not shown in the ribbon");
        }
        selectedTask = task;
        // bands shared by several tasks (a contextual task reuses a card's band) move to the shown task
        task.gatherBands();
        cardLayout.show(bandCards, cardNames.get(task));
        task.getJRibbonTaskToggleButton().setSelected(true);
        bandCards.revalidate();
        bandCards.repaint();
    }

    public void setApplicationMenu(RibbonApplicationMenu applicationMenu) {
        applicationMenuButton.setApplicationMenu(applicationMenu);
    }

    /**
     * The key tip opens the application menu with Alt+key.
     */
    public void setApplicationMenuKeyTip(String keyTip) {
        applicationMenuButton.setMnemonic(keyTip.charAt(0));
    }

    private void register(final RibbonTask task) {
        String name = "task" + (cardCount++);
        cardNames.put(task, name);
        task.gatherBands();
        bandCards.add(task.getBandPanel(), name);
        taskButtons.add(task.getJRibbonTaskToggleButton());
        if (task.getJRibbonTaskToggleButton().getClientProperty(JRibbon.class) == null) {
            task.getJRibbonTaskToggleButton().putClientProperty(JRibbon.class, Boolean.TRUE);
            // selection by click shows the task before the button's action listeners run
            task.getJRibbonTaskToggleButton().addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    if (e.getStateChange() == ItemEvent.SELECTED && selectedTask != task && cardNames.containsKey(task)) {
                        setSelectedTask(task);
                    }
                }
            });
        }
    }

    private void rebuildTaskBar() {
        taskBar.removeAll();
        for (RibbonTask task : tasks) {
            taskBar.add(task.getJRibbonTaskToggleButton());
        }
        for (RibbonContextualTaskGroup group : visibleGroups) {
            JLabel label = new JLabel(group.getTitle() + ":");
            label.setForeground(group.getHueColor().darker());
            label.setBorder(BorderFactory.createEmptyBorder(0, 8, 0, 2));
            taskBar.add(label);
            for (int i = 0; i < group.getTaskCount(); i++) {
                taskBar.add(group.getTask(i).getJRibbonTaskToggleButton());
            }
        }
        taskBar.revalidate();
        taskBar.repaint();
    }
}
