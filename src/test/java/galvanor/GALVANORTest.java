/*
 * Drives the real window in-process. Each test builds a fresh GALVANOR on the event thread and
 * reaches its private text fields and buttons by reflection. It clicks start, polls until start is
 * enabled again, then reads GALVANOR's static result labels and GALVANORMinimizing's static result
 * arrays. Clicks that open a modal dialog go through invokeLater, since invokeAndWait would block
 * until the dialog closed. An empty invokeAndWait flushes events already queued, such as
 * SwingWorker.finished().
 */
package galvanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import org.junit.Before;
import org.junit.Test;

/** Drives the real GALVANOR window as a user does; needs a display (xvfb-run). */
public class GALVANORTest {

    /**
     * Ten minutes: the deadline for every poll in waitFor, so a stuck run fails with "timed out"
     * instead of hanging.
     */
    private static final long WAIT_MS = 600_000;

    private GALVANOR window;

    @Before
    public void openWindow() throws Exception {
        // Swing components are built on the event thread. A new window per test keeps text typed
        // by an earlier test out of its fields.
        SwingUtilities.invokeAndWait(() -> window = new GALVANOR());
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void opensWithDefaultPoints() throws Exception {
        assertEquals("31", text("wt1"));
        assertEquals("237", text("ark1"));
        assertEquals("44", text("wt2"));
        assertEquals("255", text("ark2"));
        assertEquals("65", text("wt3"));
        assertEquals("284", text("ark3"));
        // The fourth point row starts empty.
        assertEquals("", text("wt4"));
        assertTrue(button("kDiagCheckBox").isSelected());
        assertEquals("5", text("kDiagLowTextField"));
        assertEquals("5", text("kDiagHighTextField"));
        assertEquals("1", text("noCalcTextField"));
        assertTrue(button("startButton").isEnabled());
        assertFalse(button("stopButton").isEnabled());
    }

    @Test
    public void fitsTheDefaultPoints() throws Exception {
        run();
        double arKDiag = number(GALVANOR.ArKDiagLabel.getText());
        double arKDetr = number(GALVANOR.ArKDetrLabel.getText());
        assertTrue(arKDiag + " < " + arKDetr, arKDiag < arKDetr);
        assertTrue(number(GALVANOR.diagAgeLabel.getText()) < number(GALVANOR.detrAgeLabel.getText()));
        assertTrue(number(GALVANOR.KPerKLabel.getText()) > 0);
        // Exact text, because the default checked kDiag box fixes both bounds at 5.
        assertEquals("K diag                5.0 - 5.0", GALVANOR.KDiagLabel.getText());
        assertTrue(number(GALVANOR.KDetrLabel.getText()) > 0);
        // 800 out of the 1000 that a perfect reproduction scores.
        assertTrue(GALVANOR.fitLabel.getText(), number(GALVANOR.fitLabel.getText()) > 800);
        assertTrue(button("startButton").isEnabled());
        assertFalse(button("stopButton").isEnabled());
    }

    @Test
    public void plotsPointsAndLinesAfterARun() throws Exception {
        // Depth-first search for the first ResultsPanel in the content pane.
        ResultsPanel panel = find(window.getContentPane(), ResultsPanel.class);
        // Pressing start clears the plot of any earlier run; paint before the worker ends.
        BufferedImage before = onEdt(() -> {
            button("startButton").doClick();
            return paint(panel);
        });
        // The frame line sits at x = 40, just outside the 42-pixel border that darkInsideFrame
        // skips.
        assertTrue("frame drawn", dark(before.getRGB(40, before.getHeight() / 2)));
        assertEquals(0, darkInsideFrame(before));
        waitForRun();
        BufferedImage after = onEdt(() -> paint(panel));
        // More than 50 dark pixels inside the frame shows that points or lines were drawn.
        assertTrue(darkInsideFrame(after) > 50);
    }

    @Test
    public void fixedRangesBoundTheResults() throws Exception {
        // Each click toggles its checkbox so that the range fields next to it are used; kDiag is
        // already checked by default.
        click("ageDiagCheckBox");
        set("ageDiagLowTextField", "150");
        set("ageDiagHighTextField", "200");
        click("ageDetrCheckBox");
        set("ageDetrLowTextField", "300");
        set("ageDetrHighTextField", "400");
        click("kDetrCheckBox");
        set("kDiagLowTextField", "4");
        set("kDiagHighTextField", "6");
        set("kDetrLowTextField", "6");
        set("kDetrHighTextField", "7");
        run();
        double diagAge = number(GALVANOR.diagAgeLabel.getText());
        double detrAge = number(GALVANOR.detrAgeLabel.getText());
        // The 0.1 margin allows for rounding in the label text.
        assertTrue("" + diagAge, diagAge >= 149.9 && diagAge <= 200.1);
        assertTrue("" + detrAge, detrAge >= 299.9 && detrAge <= 400.1);
        double[] kDiag = range(GALVANOR.KDiagLabel.getText());
        double[] kDetr = range(GALVANOR.KDetrLabel.getText());
        // Each K range must lie inside its bounds, with low not above high.
        assertTrue(GALVANOR.KDiagLabel.getText(), kDiag[0] >= 4 && kDiag[1] <= 6 && kDiag[0] <= kDiag[1]);
        assertTrue(GALVANOR.KDetrLabel.getText(), kDetr[0] >= 6 && kDetr[1] <= 7 && kDetr[0] <= kDetr[1]);
    }

    @Test
    public void errorsSpreadAndShiftTheFit() throws Exception {
        set("randomTextField", "5");
        set("noCalcTextField", "3");
        run();
        // With 5 in randomTextField and 3 calculations, each result array holds one positive value
        // per calculation.
        for (double[] finals : new double[][] {GALVANORMinimizing.ArPerKDiagFinal,
                GALVANORMinimizing.ArPerKDetrFinal, GALVANORMinimizing.KdetrPerKdiagFinal}) {
            assertEquals(3, finals.length);
            for (double value : finals) {
                assertTrue(value > 0);
            }
        }
        String diagAge = GALVANOR.diagAgeLabel.getText();
        // The number after "+-" in the age label is the spread over the runs, which random errors
        // make nonzero.
        assertTrue(diagAge, Double.parseDouble(diagAge.substring(diagAge.indexOf("+-") + 2)) > 0);

        set("randomTextField", "");
        set("noCalcTextField", "1");
        run();
        double plain = GALVANORMinimizing.ArPerKDiagFinal[0];
        set("systematicTextField", "20");
        set("systematicAgeTextField", "400");
        run();
        double shifted = GALVANORMinimizing.ArPerKDiagFinal[0];
        // With one calculation and no random error, a systematic error of 20 at age 400 must lower
        // the first diagenetic Ar/K by more than 0.5.
        assertTrue(plain + " -> " + shifted, shifted < plain - 0.5);
    }

    @Test
    public void stopEndsTheRunEarly() throws Exception {
        set("noCalcTextField", "50");
        // Valid input opens no dialog, so invokeAndWait returns.
        SwingUtilities.invokeAndWait(() -> button("startButton").doClick());
        // Waiting for progress text makes sure the worker is running before stop is pressed.
        waitFor(() -> GALVANOR.progressLabel.getText().startsWith("progress:   "));
        // The thread is read through GALVANOR.worker and then SwingWorker.thread, so the test can
        // join it.
        Thread worker = (Thread) field(SwingWorker.class, field(GALVANOR.class, window, "worker"), "thread");
        click("stopButton");
        worker.join(WAIT_MS);
        assertFalse(worker.isAlive());
        // Lets finished(), queued by invokeLater after construct() returns, reset the buttons.
        SwingUtilities.invokeAndWait(() -> { });
        int done = 0;
        // Entries still at zero count as calculations not reached; fewer than 50 filled shows the
        // stop cut the run short.
        for (double value : GALVANORMinimizing.ArPerKDiagFinal) {
            done += value != 0 ? 1 : 0;
        }
        assertTrue(done < 50);
        assertTrue(button("startButton").isEnabled());
        assertFalse(button("stopButton").isEnabled());
    }

    @Test
    public void savesTheResultsToATextFile() throws Exception {
        run();
        File file = new File(Files.createTempDirectory("galvanor").toFile(), "results.txt");
        // invokeLater, because the modal file chooser would block an invokeAndWait call until
        // closed.
        SwingUtilities.invokeLater(() -> button("saveButton").doClick());
        JFileChooser chooser = find(waitForDialog(), JFileChooser.class);
        FileFilter filter = null;
        for (FileFilter each : chooser.getChoosableFileFilters()) {
            if (each instanceof TxtFileFilter) {
                filter = each;
            }
        }
        // Directories are accepted so the user can browse. Only a lowercase ".txt" after the last
        // dot passes, so "a.TXT", "a.txt.csv" and the dotless "txt" are rejected.
        assertTrue(filter.accept(file.getParentFile()));
        assertTrue(filter.accept(new File("a.txt")));
        assertFalse(filter.accept(new File("a.TXT")));
        assertFalse(filter.accept(new File("a.txt.csv")));
        assertFalse(filter.accept(new File("txt")));
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
        // The save happens on its own schedule, so the test polls for content and then flushes the
        // event queue.
        waitFor(() -> file.length() > 0);
        SwingUtilities.invokeAndWait(() -> { });
        String saved = new String(Files.readAllBytes(file.toPath()));
        // The file holds three blocks of header, first value and "Average: " line: diagenetic age,
        // detrital age, then the K ratio.
        String[] lines = saved.split("\n");
        assertEquals("Diagenetic age : ", lines[0]);
        // The saved ages must match ageOf applied to the first stored Ar/K.
        assertEquals(ageOf(GALVANORMinimizing.ArPerKDiagFinal[0]), Double.parseDouble(lines[1]), 1e-9);
        assertTrue(lines[2].startsWith("Average: "));
        assertEquals("Detritial age : ", lines[3]);
        assertEquals(ageOf(GALVANORMinimizing.ArPerKDetrFinal[0]), Double.parseDouble(lines[4]), 1e-9);
        assertTrue(lines[5].startsWith("Average: "));
        assertEquals("K_detritial/K_diagenetic: ", lines[6]);
        assertEquals(GALVANORMinimizing.KdetrPerKdiagFinal[0], Double.parseDouble(lines[7]), 0);
        assertTrue(lines[8].startsWith("Average: "));

        // The "missing" directory does not exist, so the write fails and a warning dialog must
        // appear.
        File unwritable = new File(file.getParentFile(), "missing/results.txt");
        SwingUtilities.invokeLater(() -> button("saveButton").doClick());
        JFileChooser again = find(waitForDialog(), JFileChooser.class);
        SwingUtilities.invokeAndWait(() -> {
            again.setSelectedFile(unwritable);
            again.approveSelection();
        });
        waitFor(() -> openDialog() != null && find(openDialog(), JOptionPane.class) != null);
        JOptionPane warning = find(openDialog(), JOptionPane.class);
        assertTrue(warning.getMessage().toString().contains("not saved"));
        // Setting a value on the JOptionPane closes its dialog.
        SwingUtilities.invokeAndWait(() -> warning.setValue(JOptionPane.OK_OPTION));
        // Waiting for the dialog to close keeps it from being found by later dialog lookups.
        waitFor(() -> openDialog() == null);
    }

    @Test
    public void badInputWarnsAndStartsNoRun() throws Exception {
        // Each row gives a field, a bad value and a word the warning must contain: %wt over 100, a
        // non-number, a non-numeric error and a non-integer count of calculations.
        String[][] cases = {
            {"wt2", "101", "%wt"},
            {"ark1", "2x7", "Only numbers"},
            {"systematicTextField", "a", "errors"},
            {"noCalcTextField", "2.5", "integer"},
            {"wt1", "", "%wt"},
        };
        for (String[] bad : cases) {
            // Kept so the field gets its valid value back before the next case.
            String good = text(bad[0]);
            set(bad[0], bad[1]);
            // invokeLater, because the warning dialog is modal.
            SwingUtilities.invokeLater(() -> button("startButton").doClick());
            JOptionPane pane = find(waitForDialog(), JOptionPane.class);
            assertTrue(pane.getMessage().toString(), pane.getMessage().toString().contains(bad[2]));
            SwingUtilities.invokeAndWait(() -> pane.setValue(JOptionPane.OK_OPTION));
            waitFor(() -> openDialog() == null);
            SwingUtilities.invokeAndWait(() -> { });
            // The buttons stay in their idle state, showing no run began.
            assertTrue(button("startButton").isEnabled());
            assertFalse(button("stopButton").isEnabled());
            set(bad[0], good);
        }
    }

    // ---------------------------------------------------------------- helpers

    private void run() throws Exception {
        SwingUtilities.invokeAndWait(() -> button("startButton").doClick());
        // doClick disables start on the event thread, so the state is checked at once.
        assertFalse("run started", button("startButton").isEnabled());
        waitForRun();
    }

    private void waitForRun() throws Exception {
        // Start enabled again marks the end of the run.
        waitFor(() -> button("startButton").isEnabled());
        SwingUtilities.invokeAndWait(() -> { });
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + WAIT_MS;
        // Polls every 50 ms and fails once WAIT_MS has passed.
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    /**
     * Returns the first showing JDialog; both JOptionPane warnings and the file chooser open as
     * JDialogs.
     */
    private static JDialog openDialog() {
        for (Window each : Window.getWindows()) {
            if (each instanceof JDialog && each.isShowing()) {
                return (JDialog) each;
            }
        }
        return null;
    }

    private static JDialog waitForDialog() throws Exception {
        waitFor(() -> openDialog() != null);
        return openDialog();
    }

    /**
     * Returns a value from the event thread; the one-element array lets the lambda hand it back,
     * and checked exceptions are rethrown unchecked.
     */
    private static <T> T onEdt(Callable<T> task) throws Exception {
        Object[] result = new Object[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                result[0] = task.call();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        @SuppressWarnings("unchecked")
        T value = (T) result[0];
        return value;
    }

    /**
     * Depth-first in component order, returning the first match or null when none is found.
     */
    private static <T> T find(Container root, Class<T> type) {
        for (Component child : root.getComponents()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static BufferedImage paint(ResultsPanel panel) {
        // The panel must already have a nonzero size, or BufferedImage throws.
        BufferedImage image = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB);
        panel.paint(image.getGraphics());
        return image;
    }

    private static boolean dark(int rgb) {
        // Every channel below 200 counts as dark, so 0xC8C8C8 (200 each) is not dark.
        return ((rgb >> 16) & 0xff) < 200 && ((rgb >> 8) & 0xff) < 200 && (rgb & 0xff) < 200;
    }

    private static int darkInsideFrame(BufferedImage image) {
        int count = 0;
        // Scans only inside a 42-pixel border on every side, leaving out the frame.
        for (int x = 42; x < image.getWidth() - 42; x++) {
            for (int y = 42; y < image.getHeight() - 42; y++) {
                count += dark(image.getRGB(x, y)) ? 1 : 0;
            }
        }
        return count;
    }

    /** The first number after the label's name, which ends at a run of spaces. */
    private static double number(String label) {
        // For "K diag                5.0 - 5.0" the part after the spaces is "5.0 - 5.0", and its
        // first token gives 5.0.
        return Double.parseDouble(label.split("\\s{2,}")[1].split(" ")[0]);
    }

    private static double[] range(String label) {
        // The same example gives {5.0, 5.0}.
        String[] parts = label.split("\\s{2,}")[1].split(" - ");
        return new double[] {Double.parseDouble(parts[0]), Double.parseDouble(parts[1])};
    }

    private static double ageOf(double arK) {
        // The same conversion the saved file is checked against; Ar/K 237 gives about 2664.85.
        return Math.log((1 + 1.4263 * arK / 100)) / 5.543 * 10000;
    }

    private static Object field(Class<?> type, Object owner, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        // Needed because the window's components are private fields.
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * Wraps checked exceptions so the helper can be called inside lambdas.
     */
    private Object field(String name) {
        try {
            return field(GALVANOR.class, window, name);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private AbstractButton button(String name) {
        return (AbstractButton) field(name);
    }

    private String text(String name) {
        return ((JTextField) field(name)).getText();
    }

    private void set(String name, String value) throws Exception {
        // Text is set on the event thread, as Swing requires.
        SwingUtilities.invokeAndWait(() -> ((JTextField) field(name)).setText(value));
    }

    private void click(String name) throws Exception {
        SwingUtilities.invokeAndWait(() -> button(name).doClick());
    }
}
