package galvanor;

import javax.swing.SwingUtilities;

/**
 * Runs construct() on a background thread and then finished() on the event thread. GALVANOR uses
 * it to run GALVANORMinimizing.Evolution() without blocking the window, and interrupt() to stop
 * that run.
 */
public abstract class SwingWorker {

    private Thread thread;

    /** The background work; runs on the thread that start() creates. */
    public abstract Object construct();

    /** Runs on the event thread after construct() has returned. */
    public abstract void finished();

    /** Interrupts the background thread, so that the work sees Thread.interrupted(). */
    public void interrupt() {
        thread.interrupt();
    }

    /** Starts construct() on a new background thread. */
    public void start() {
        thread = new Thread(new Runnable() {

            @Override
            public void run() {
                construct();
                SwingUtilities.invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        finished();
                    }
                });
            }
        });
        thread.start();
    }
}
