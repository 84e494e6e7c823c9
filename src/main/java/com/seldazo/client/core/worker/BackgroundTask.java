package com.seldazo.client.core.worker;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * A piece of work in two parts: {@link #runInBackground()} runs on a worker thread, then
 * {@link #runInAwt()} runs on the event dispatch thread once the background part has ended.
 */
public abstract class BackgroundTask {

    private static Logger logger = Logger.getLogger(BackgroundTask.class);

    /* worker threads of low priority, for work that may wait (the neighbouring sheets) */
    private final boolean lowPriority;

    public BackgroundTask() {
        this(false);
    }

    public BackgroundTask(boolean lowPriority) {
        this.lowPriority = lowPriority;
    }

    /** The part that runs off the event dispatch thread. */
    protected abstract void runInBackground() throws RuntimeException;

    /** The part that runs on the event dispatch thread after {@link #runInBackground()}. */
    protected abstract void runInAwt() throws RuntimeException;

    /** Starts the task: the background part on a new worker thread, then the AWT part on the EDT. */
    public void execute() {
        Thread worker = new Thread(new Runnable() {
            public void run() {
                try {
                    runInBackground();
                } catch (RuntimeException e) {
                    logger.error("BackgroundTask.runInBackground() - failed: ", e);
                }
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        try {
                            runInAwt();
                        } catch (RuntimeException e) {
                            logger.error("BackgroundTask.runInAwt() - failed: ", e);
                        }
                    }
                });
            }
        }, "BackgroundTask-" + getClass().getName());
        worker.setDaemon(true);
        if (lowPriority) {
            worker.setPriority(Thread.MIN_PRIORITY);
        }
        worker.start();
    }
}
