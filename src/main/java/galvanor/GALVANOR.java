/*
 * Builds and runs a Swing window that collects up to six measured rows (a mineral %wt and an age
 * in Ma), optional fixed ranges for four parameters, error terms and a calculation count. It
 * validates these inputs and hands them to the static GALVANORMinimizing routines. Ages are turned
 * into 40Ar/40K ratios by ArKCalculate before they are stored. The start handler fills static
 * arrays and flags and shows one message per invalid input group. Only when every group passes
 * does it call beginEvolution and run Evolution through a SwingWorker, whose finished step
 * restores the buttons and passes the ratios to ResultsPanel for plotting. The stop handler
 * interrupts that worker, the save handler converts the minimizer's final ratios back to ages with
 * ageCalculate and writes them with averages, and updateStatus lets any thread move the progress
 * bar through the event queue.
 */
package galvanor;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * The main class of the GALVANOR program and its GUI. It accepts the
 * measurement points from the user and evaluates the input before function
 * beginEvolution() of GALVANORMinimizing is executed. The data plot is
 * displayed by a ResultsPanel, while the process status, the start and stop
 * buttons and the result labels are displayed by this class.
 */
public class GALVANOR extends JFrame {

    private static final long serialVersionUID = 1L;

    /** Number of input measurement points. */
    private int noOfInputValues;
    /** Input measurements of 40Ar/40K. */
    private double[] initialArKValues = new double[6];
    /** Input measurements of %wt. mineral. */
    private double[] initialWtValues = new double[6];
    /** Clone of array initialArKValues */
    private static double[] initialArKValuesClone;
    /** Clone of array initialWtValues */
    private static double[] initialWtValuesClone;
    /** Sorted copy of the input 40Ar/40K values, used to find the middle of
     their range. */
    private double[] initialArKValuesCloneSort;
    /** True if the age of the systematic component is known. */
    public static boolean systematicAgeKnown = false;
    /** Suspected age of the systematic component. */
    public static double systematicAge = 0.0;
    /** Systematic error. */
    public static double systematicError = 0.0;
    /** Random error. */
    private static double randomError = 0.0;
    /** Number of GALVANOR calculations. */
    private int noOfCalculations = 0;
    /** Runs GALVANORMinimizing.Evolution in a background thread. */
    private SwingWorker worker;
    /** When set to 1, the evolution is skipped. */
    private int beginEvolution = 0;
    /** Display results of Ar detritial. */
    static JLabel ArKDetrLabel;
    /** Display results of Ar diagenetic. */
    static JLabel ArKDiagLabel;
    /** Label over the %wt detr column. */
    static JLabel wtDetrLabel;
    /** Display fit to the measured data. */
    static JLabel fitLabel;
    /** Display K content of the detritial component. */
    static JLabel KDetrLabel;
    /** Display KDetr per KDiag. */
    static JLabel KPerKLabel;
    /** Display K content of the diagenetic component. */
    static JLabel KDiagLabel;
    /** Display diagenetic age. */
    static JLabel diagAgeLabel;
    /** Display detritial age. */
    static JLabel detrAgeLabel;
    static JButton dataPlotButton;
    /** Label over the progress bar. */
    static JLabel progressLabel;
    /** Displays the progress of the calculation process by a blue bar. */
    private static JProgressBar progressBar;
    /**
     * Static field holding the plain JPanel created in initComponents; the ResultsPanel that the
     * window layout places is a separate local variable of the same name.
     */
    static JPanel jPanel2;
    /** Starts the GALVANOR calculation. */
    private static JButton startButton;
    /** Panel containing the input variables. */
    private JPanel jPanel1;
    /** Saves the results to a text file. */
    private static JButton saveButton;
    /** Panel containing the result labels and saveButton. */
    private JPanel jPanel3;
    /** Stops Calculating GALVANOR calculation. Defined not enabled. */
    private JButton stopButton;
    /** Panel containing the %K diag range. */
    private JPanel jPanel4;
    /** Panel containing the %K detr range. */
    private JPanel jPanel5;
    /** Panel containing the diagenetic age range. */
    private JPanel jPanel6;
    /** Allows to set number of GALVANOR calculations. */
    private JTextField noCalcTextField;
    /** Panel containing the detrital age range. */
    private JPanel jPanel7;
    /**
     * Label shown beside systematicAgeTextField in the errors panel; its text is set in
     * initComponents.
     */
    private JLabel detrAgeSuspLabel;
    /** Allows to set the suspected age of the 1M detritial component. */
    private JTextField systematicAgeTextField;
    /** Panel containing noCalcLabel, noCalcTextField, progressLabel,
     progressBar, startButton and stopButton. */
    private JPanel jPanel8;
    /** Panel containing the error fields. */
    private JPanel jPanel9;
    /** Used to display a label preceding randomTextField. */
    private JLabel randomLabel;
    /** Used to display a label preceding systematicTextField. */
    private JLabel systematicLabel;
    /** Allows to set random error. */
    private JTextField randomTextField;
    /** Allows to set systematic error. */
    private JTextField systematicTextField;
    /** Allow to set the measured ages (Ma). */
    private JTextField ark2;
    /**
     * Third age field in Ma; it is read only when wt3 is non-empty, and its value is converted to
     * a ratio by ArKCalculate before use.
     */
    private JTextField ark3;
    /** Allows to fix detritial age or set it as a range. */
    private JCheckBox ageDetrCheckBox;
    /**
     * Dash shown between the low and high detrital age fields.
     */
    private JLabel ageDetrDashLabel;
    /**
     * Upper bound of the detrital age range, passed as the second argument of fixAgeDetr when
     * ageDetrCheckBox is selected.
     */
    private JTextField ageDetrHighTextField;
    /** Allows to set detritial age range. */
    private JTextField ageDetrLowTextField;
    /** Allows to fix diagenetic age or set it as a range. */
    private JCheckBox ageDiagCheckBox;
    /**
     * Upper bound of the diagenetic age range, passed as the second argument of fixAgeDiag when
     * ageDiagCheckBox is selected.
     */
    private JTextField ageDiagHighTextField;
    /** Separator between the diagenetic age range fields. */
    private JLabel ageDiagDashLabel;
    /** Allows to set diagenetic age range. */
    private JTextField ageDiagLowTextField;
    /** Used to display a label over the age column. */
    private JLabel ageLabel;
    /**
     * First age field in Ma, paired with wt1; despite the ark prefix it holds an age, which the
     * start handler turns into a 40Ar/40K ratio with ArKCalculate.
     */
    private JTextField ark1;
    /**
     * Fourth to sixth age fields start empty; each counts only when its %wt field and every %wt
     * field before it are filled.
     */
    private JTextField ark4;
    private JTextField ark5;
    private JTextField ark6;
    /** Allows to fix K detritial or set it as a range. */
    private JCheckBox kDetrCheckBox;
    /**
     * Upper bound of the K detr range, paired with kDetrLowTextField; both default to 7.
     */
    private JTextField kDetrHighTextField;
    /** Separator between the K detritial range fields. */
    private JLabel kDetrDashLabel;
    /** Allows to set K content of the detritial component (expressed by %wt). */
    private JTextField kDetrLowTextField;
    /** Allows to fix K diagenetic or set it as a range. */
    private JCheckBox kDiagCheckBox;
    /**
     * Upper bound of the K diag range, paired with kDiagLowTextField; both default to 5.
     */
    private JTextField kDiagHighTextField;
    /** Separator between the K diagenetic range fields. */
    private JLabel kDiagDashLabel;
    /** Allows to set K content of the diagenetic component (expressed by %wt). */
    private JTextField kDiagLowTextField;
    /** Used to prompt text field controlling noOfCalculations. */
    private JLabel noCalcLabel;
    /** Allow to set %wt detr of the measured points. */
    private JTextField wt1;
    /**
     * The %wt fields for rows two to six. A row is read only if every %wt field above it is
     * non-empty, so leaving wt2 empty ignores rows three to six even when they hold text.
     */
    private JTextField wt2;
    private JTextField wt3;
    private JTextField wt4;
    private JTextField wt5;
    private JTextField wt6;
    /** File chooser for saving the results. */
    private JFileChooser saveResultsChooser;

    /** Creates new form GALVANOR */
    public GALVANOR() {
        // All widgets, listeners and layouts are built here, so the frame is ready to show as soon
        // as the constructor returns.
        initComponents();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {

        // The look and feel is set before any component is created, so each component picks up the
        // system look; any failure is rethrown unchecked and the frame is not built.
        try {
            UIManager.setLookAndFeel(UIManager
                    .getSystemLookAndFeelClassName());

        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        // Every component is created before the property and layout calls below, because those
        // calls reference components across several panels.
        jPanel1 = new JPanel();
        jPanel2 = new JPanel();
        jPanel3 = new JPanel();
        jPanel4 = new JPanel();
        jPanel5 = new JPanel();
        jPanel6 = new JPanel();
        jPanel7 = new JPanel();
        jPanel8 = new JPanel();
        jPanel9 = new JPanel();
        wt1 = new JTextField();
        wt2 = new JTextField();
        wt3 = new JTextField();
        wt4 = new JTextField();
        wt5 = new JTextField();
        wt6 = new JTextField();
        ark1 = new JTextField();
        ark2 = new JTextField();
        ark3 = new JTextField();
        ark4 = new JTextField();
        ark5 = new JTextField();
        ark6 = new JTextField();
        wtDetrLabel = new JLabel();
        ageLabel = new JLabel();
        kDiagLowTextField = new JTextField();
        kDiagHighTextField = new JTextField();
        kDiagCheckBox = new JCheckBox();
        kDiagDashLabel = new JLabel();
        kDetrLowTextField = new JTextField();
        kDetrHighTextField = new JTextField();
        kDetrCheckBox = new JCheckBox();
        kDetrDashLabel = new JLabel();
        ageDiagLowTextField = new JTextField();
        noCalcTextField = new JTextField();
        ageDiagHighTextField = new JTextField();
        ageDiagDashLabel = new JLabel();
        ageDiagCheckBox = new JCheckBox();
        ageDetrLowTextField = new JTextField();
        ageDetrDashLabel = new JLabel();
        ageDetrHighTextField = new JTextField();
        ageDetrCheckBox = new JCheckBox();
        progressLabel = new JLabel();
        progressBar = new JProgressBar();
        noCalcLabel = new JLabel();
        startButton = new JButton();
        stopButton = new JButton();
        ArKDiagLabel = new JLabel();
        diagAgeLabel = new JLabel();
        detrAgeLabel = new JLabel();
        KPerKLabel = new JLabel();
        KDetrLabel = new JLabel();
        KDiagLabel = new JLabel();
        fitLabel = new JLabel();
        saveButton = new JButton();
        ArKDetrLabel = new JLabel();
        randomLabel = new JLabel();
        systematicLabel = new JLabel();
        randomTextField = new JTextField();
        systematicTextField = new JTextField();
        systematicAgeTextField = new JTextField();
        detrAgeSuspLabel = new JLabel();
        // This ResultsPanel local shadows the static jPanel2, so the titled border, the group
        // layout and the placement in the window below all apply to this object.
        ResultsPanel jPanel2 = new ResultsPanel();

        // Stop starts disabled; the start handler enables it only when a run is launched, and
        // finished or the stop handler disable it again.
        stopButton.setEnabled(false);

        progressLabel.setText("progress:");

        noCalcLabel.setText("no of calculations");

        stopButton.setText("stop");

        startButton.setText("start");

        ArKDiagLabel.setText("40Ar/40K diag");

        diagAgeLabel.setText("diagenetic age");

        detrAgeLabel.setText("detritial age");

        KPerKLabel.setText("K detr / K diag");

        KDetrLabel.setText("K detr");

        KDiagLabel.setText("K diag");

        fitLabel.setText("fit");

        saveButton.setText("save results");

        ArKDetrLabel.setText("40Ar/40K detr");

        // Default data: three rows of %wt (31, 44, 65) paired with ages 237, 255 and 284 Ma, so a
        // first click on start runs on three points while rows four to six stay empty.
        wt1.setText("31");

        wt2.setText("44");

        wt3.setText("65");

        // One calculation by default; the start handler rejects any entry that is not a whole
        // number.
        noCalcTextField.setText("1");

        // The default K ranges are single values (detr 7 to 7, diag 5 to 5). Only the diag box is
        // checked below, so by default only K diag leads to a fix call.
        kDetrLowTextField.setText("7");

        kDiagLowTextField.setText("5");

        kDetrHighTextField.setText("7");

        kDiagHighTextField.setText("5");

        ark1.setText("237");

        ark2.setText("255");

        ark3.setText("284");

        // Each listener forwards to a private handler, and all three handlers run on the event
        // dispatch thread.
        startButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                startButtonActionPerformed(evt);
            }
        });
        stopButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                stopButtonActionPerformed(evt);
            }
        });
        saveButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                saveButtonActionPerformed(evt);
            }
        });

        // The frame cannot be resized. The pack() call at the end of this method sets it to the
        // layouts' preferred sizes, which replaces the size given here.
        setTitle("GALVANOR 1.0");
        setAlwaysOnTop(false);
        setResizable(false);
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        setLocation(150, 50);
        setSize(new Dimension(500, 350));
        setMaximumSize(new Dimension(50, 35));
        setMinimumSize(null);
        // Input panel: the %wt and age columns, followed by the four range sub-panels jPanel4 to
        // jPanel7.
        jPanel1.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "input variables"));
        wtDetrLabel.setText("%wt detr");

        ageLabel.setText("age (Ma)");

        // K diag range panel: low field, dash, high field and the fixed box, all on one baseline
        // row.
        jPanel4.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(new Color(153, 153, 255)), "%K diag"));
        // Only K diag is checked at start, matching its default 5 to 5 range.
        kDiagCheckBox.setSelected(true);
        kDiagCheckBox.setText("fixed");
        kDiagCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        kDiagCheckBox.setMargin(new Insets(0, 0, 0, 0));
        kDiagDashLabel.setText(" -");

        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(
                jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(jPanel4Layout.createSequentialGroup().addContainerGap().addComponent(kDiagLowTextField, GroupLayout.PREFERRED_SIZE, 49, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(kDiagDashLabel).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(kDiagHighTextField, GroupLayout.PREFERRED_SIZE, 48, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(kDiagCheckBox).addContainerGap()));
        jPanel4Layout.setVerticalGroup(
                jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(jPanel4Layout.createSequentialGroup().addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(kDiagLowTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(kDiagCheckBox).addComponent(kDiagDashLabel).addComponent(kDiagHighTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        // K detr range panel, laid out the same way as jPanel4; its box starts unchecked.
        jPanel5.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(new Color(153, 153, 255)), "%K detr"));
        kDetrCheckBox.setText("fixed");
        kDetrCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        kDetrCheckBox.setMargin(new Insets(0, 0, 0, 0));
        kDetrDashLabel.setText(" -");

        GroupLayout jPanel5Layout = new GroupLayout(jPanel5);
        jPanel5.setLayout(jPanel5Layout);
        jPanel5Layout.setHorizontalGroup(
                jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(jPanel5Layout.createSequentialGroup().addContainerGap().addComponent(kDetrLowTextField, GroupLayout.PREFERRED_SIZE, 49, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(kDetrDashLabel).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(kDetrHighTextField, GroupLayout.PREFERRED_SIZE, 49, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(kDetrCheckBox).addContainerGap()));
        jPanel5Layout.setVerticalGroup(
                jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(jPanel5Layout.createSequentialGroup().addGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(kDetrLowTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(kDetrCheckBox).addComponent(kDetrDashLabel).addComponent(kDetrHighTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        // Diagenetic age range panel. Both of its fields start empty, so checking its box without
        // typing values makes the start handler show the number format message.
        jPanel6.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(new Color(0, 153, 51)), "diagenetic age"));
        ageDiagDashLabel.setText(" -");

        ageDiagCheckBox.setText("fixed");
        ageDiagCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        ageDiagCheckBox.setMargin(new Insets(0, 0, 0, 0));

        GroupLayout jPanel6Layout = new GroupLayout(jPanel6);
        jPanel6.setLayout(jPanel6Layout);
        jPanel6Layout.setHorizontalGroup(
                jPanel6Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(jPanel6Layout.createSequentialGroup().addContainerGap().addComponent(ageDiagLowTextField, GroupLayout.PREFERRED_SIZE, 49, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(ageDiagDashLabel).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(ageDiagHighTextField, GroupLayout.PREFERRED_SIZE, 49, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(ageDiagCheckBox).addContainerGap()));
        jPanel6Layout.setVerticalGroup(
                jPanel6Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(jPanel6Layout.createSequentialGroup().addGroup(jPanel6Layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(ageDiagLowTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(ageDiagDashLabel).addComponent(ageDiagCheckBox).addComponent(ageDiagHighTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        // Detrital age range panel, with the same layout; it also starts empty and unchecked.
        jPanel7.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(new Color(0, 153, 51)), "detrital age"));
        ageDetrDashLabel.setText(" -");

        ageDetrCheckBox.setText("fixed");
        ageDetrCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        ageDetrCheckBox.setMargin(new Insets(0, 0, 0, 0));

        GroupLayout jPanel7Layout = new GroupLayout(jPanel7);
        jPanel7.setLayout(jPanel7Layout);
        jPanel7Layout.setHorizontalGroup(
                jPanel7Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(jPanel7Layout.createSequentialGroup().addContainerGap().addComponent(ageDetrLowTextField, GroupLayout.PREFERRED_SIZE, 49, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(ageDetrDashLabel).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 5, Short.MAX_VALUE).addComponent(ageDetrHighTextField, GroupLayout.PREFERRED_SIZE, 48, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(ageDetrCheckBox).addContainerGap()));
        jPanel7Layout.setVerticalGroup(
                jPanel7Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(jPanel7Layout.createSequentialGroup().addGroup(jPanel7Layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(ageDetrLowTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(ageDetrDashLabel).addComponent(ageDetrCheckBox).addComponent(ageDetrHighTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        // Horizontal layout: a %wt column and an age column side by side, with the four range
        // panels stretched below them across the panel width.
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(jPanel1Layout.createSequentialGroup().addContainerGap().addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(jPanel1Layout.createSequentialGroup().addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false).addComponent(wtDetrLabel).addComponent(wt3).addComponent(wt1).addComponent(wt2, GroupLayout.DEFAULT_SIZE, 64, Short.MAX_VALUE).addComponent(wt4).addComponent(wt5).addComponent(wt6)).addGap(10, 10, 10).addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false).addComponent(ageLabel).addComponent(ark2).addComponent(ark3).addComponent(ark1, GroupLayout.DEFAULT_SIZE, 66, Short.MAX_VALUE).addComponent(ark4).addComponent(ark5).addComponent(ark6))).addComponent(jPanel5, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(jPanel6, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(jPanel7, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(jPanel4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addContainerGap()));
        // Vertical layout: the header labels, then six rows that each align a %wt field with its
        // age field on a shared baseline, then the four range panels stacked in the order K diag,
        // K detr, diagenetic age, detrital age.
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(jPanel1Layout.createSequentialGroup().addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(wtDetrLabel).addComponent(ageLabel)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(wt1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(ark1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(wt2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(ark2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(wt3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(ark3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(wt4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(ark4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(wt5, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(ark5, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(wt6, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(ark6, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jPanel4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jPanel5, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jPanel6, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jPanel7, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap(22, Short.MAX_VALUE)));
        // The plot panel (the ResultsPanel local) holds only an empty gap of 458 by 436 pixels,
        // which reserves the area it draws into.
        jPanel2.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "40Ar / 40K data plot"));
        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
                jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 458, Short.MAX_VALUE));
        jPanel2Layout.setVerticalGroup(
                jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 436, Short.MAX_VALUE));
        // Run panel: the calculation count field, the progress label and bar, then start and stop
        // side by side.
        jPanel8.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "GA"));
        GroupLayout jPanel8Layout = new GroupLayout(jPanel8);
        jPanel8.setLayout(jPanel8Layout);
        jPanel8Layout.setHorizontalGroup(
                jPanel8Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(jPanel8Layout.createSequentialGroup().addContainerGap().addGroup(jPanel8Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(jPanel8Layout.createSequentialGroup().addComponent(noCalcLabel).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 14, Short.MAX_VALUE).addComponent(noCalcTextField, GroupLayout.PREFERRED_SIZE, 54, GroupLayout.PREFERRED_SIZE)).addGroup(GroupLayout.Alignment.TRAILING, jPanel8Layout.createSequentialGroup().addComponent(startButton, GroupLayout.PREFERRED_SIZE, 73, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(stopButton, GroupLayout.PREFERRED_SIZE, 72, GroupLayout.PREFERRED_SIZE)).addComponent(progressBar, GroupLayout.DEFAULT_SIZE, 151, Short.MAX_VALUE).addComponent(progressLabel)).addContainerGap()));
        jPanel8Layout.setVerticalGroup(
                jPanel8Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(jPanel8Layout.createSequentialGroup().addGroup(jPanel8Layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(noCalcLabel).addComponent(noCalcTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(progressLabel).addGap(1, 1, 1).addComponent(progressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(jPanel8Layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(stopButton).addComponent(startButton)).addContainerGap()));
        // Results panel: the nine result labels in one column, followed by the save button.
        jPanel3.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "results"));
        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
                jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(jPanel3Layout.createSequentialGroup().addContainerGap().addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(jPanel3Layout.createSequentialGroup().addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING, jPanel3Layout.createSequentialGroup().addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(KPerKLabel, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 70, Short.MAX_VALUE).addComponent(detrAgeLabel, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 70, Short.MAX_VALUE).addComponent(diagAgeLabel, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(ArKDiagLabel, GroupLayout.DEFAULT_SIZE, 70, Short.MAX_VALUE)).addGap(226, 226, 226)).addComponent(KDetrLabel).addComponent(KDiagLabel).addComponent(fitLabel)).addGap(0, 0, 0)).addGroup(jPanel3Layout.createSequentialGroup().addComponent(ArKDetrLabel).addContainerGap(93, Short.MAX_VALUE)).addGroup(jPanel3Layout.createSequentialGroup().addComponent(saveButton).addContainerGap(70, Short.MAX_VALUE)))));
        jPanel3Layout.setVerticalGroup(
                jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(jPanel3Layout.createSequentialGroup().addComponent(ArKDiagLabel).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(ArKDetrLabel).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(diagAgeLabel).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(detrAgeLabel).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(KPerKLabel).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(KDiagLabel).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(KDetrLabel).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(fitLabel).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(saveButton).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        // Errors panel: random error, systematic error and suspected detrital age, each a label
        // with a field. The start handler reads an empty field here as zero or as unknown.
        jPanel9.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "errors"));
        randomLabel.setText("random");

        systematicLabel.setText("systematic");

        detrAgeSuspLabel.setText("1M detritial suspected age");

        GroupLayout jPanel9Layout = new GroupLayout(jPanel9);
        jPanel9.setLayout(jPanel9Layout);
        jPanel9Layout.setHorizontalGroup(
                jPanel9Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(jPanel9Layout.createSequentialGroup().addContainerGap().addGroup(jPanel9Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(randomLabel).addComponent(systematicLabel).addComponent(detrAgeSuspLabel)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 25, Short.MAX_VALUE).addGroup(jPanel9Layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false).addComponent(randomTextField, GroupLayout.DEFAULT_SIZE, 54, Short.MAX_VALUE).addComponent(systematicTextField).addComponent(systematicAgeTextField)).addContainerGap()));
        jPanel9Layout.setVerticalGroup(
                jPanel9Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(jPanel9Layout.createSequentialGroup().addGroup(jPanel9Layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(randomLabel).addComponent(randomTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(jPanel9Layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(systematicLabel).addComponent(systematicTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(jPanel9Layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(detrAgeSuspLabel).addComponent(systematicAgeTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addContainerGap(11, Short.MAX_VALUE)));

        // Window layout: input panel, plot panel, then a column holding the errors, run and
        // results panels from top to bottom.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false).addComponent(jPanel8, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(jPanel9, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(jPanel3, 0, 183, Short.MAX_VALUE)).addContainerGap(26, Short.MAX_VALUE)));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false).addComponent(jPanel1, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 462, Short.MAX_VALUE).addComponent(jPanel2, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup().addComponent(jPanel9, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jPanel8, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jPanel3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))).addContainerGap(23, Short.MAX_VALUE)));
        pack();
    }

    /**
     * Reads and checks the inputs in three independent try blocks: points and ranges, error terms,
     * and calculation count. Every bad group therefore shows its own message in a single click,
     * and any failure clears correctValues so nothing runs.
     */
    private void startButtonActionPerformed(ActionEvent evt) {
        // Reset before validation, so the value is zero even when the inputs are then rejected.
        ResultsPanel.geneticPerformed = 0;
        boolean correctValues = true;
        double noOfCalculationsDouble;
        try {
            // Rows are read in order and counting stops at the first empty %wt field; with the
            // defaults the count is three.
            noOfInputValues = 0;
            if (wt1.getText().compareTo("") != 0) {
                noOfInputValues = 1;
                // The age text becomes a ratio before it is stored, e.g. 237 Ma gives about 9.84.
                // An empty or non-numeric age in a row that has a %wt throws NumberFormatException
                // after the count was already raised, and the rest of this block is skipped.
                initialArKValues[0] = ArKCalculate(Double.parseDouble(ark1.getText()));
                initialWtValues[0] = Double.parseDouble(wt1.getText());
                if (wt2.getText().compareTo("") != 0) {
                    noOfInputValues = 2;
                    initialArKValues[1] = ArKCalculate(Double.parseDouble(ark2.getText()));
                    initialWtValues[1] = Double.parseDouble(wt2.getText());
                    if (wt3.getText().compareTo("") != 0) {
                        noOfInputValues = 3;
                        initialArKValues[2] = ArKCalculate(Double.parseDouble(ark3.getText()));
                        initialWtValues[2] = Double.parseDouble(wt3.getText());
                        if (wt4.getText().compareTo("") != 0) {
                            noOfInputValues = 4;
                            initialArKValues[3] = ArKCalculate(Double.parseDouble(ark4.getText()));
                            initialWtValues[3] = Double.parseDouble(wt4.getText());
                            if (wt5.getText().compareTo("") != 0) {
                                noOfInputValues = 5;
                                initialArKValues[4] = ArKCalculate(Double.parseDouble(ark5.getText()));
                                initialWtValues[4] = Double.parseDouble(wt5.getText());
                                if (wt6.getText().compareTo("") != 0) {
                                    noOfInputValues = 6;
                                    initialArKValues[5] = ArKCalculate(Double.parseDouble(ark6.getText()));
                                    initialWtValues[5] = Double.parseDouble(wt6.getText());
                                }
                            }
                        }
                    }
                }
            }

            // Exact-length copies are made so that stale entries left in the six-slot arrays by an
            // earlier run with more rows are not passed on.
            GALVANORMinimizing.setNoOfInputValues(noOfInputValues);
            initialArKValuesClone = new double[noOfInputValues];
            initialArKValuesCloneSort = new double[noOfInputValues];
            initialWtValuesClone = new double[noOfInputValues];
            for (int i = 0; i < noOfInputValues; i++) {
                initialArKValuesClone[i] = initialArKValues[i];
                initialArKValuesCloneSort[i] = initialArKValues[i];
                initialWtValuesClone[i] = initialWtValues[i];
            }
            // Only the sorted copy is reordered; its first and last entries give the minimum and
            // maximum ratio read in finished.
            Arrays.sort(initialArKValuesCloneSort);
            // No point at all, an empty first %wt field, counts as an inappropriate %wt too.
            boolean inappropriateRanges = noOfInputValues == 0;
            // The bounds are inclusive: 0 and 100 pass, while -1 or 100.5 fail.
            for (int i = 0; i < noOfInputValues; i++) {
                if ((initialWtValues[i] < 0) || (initialWtValues[i] > 100)) {
                    inappropriateRanges = true;
                    break;
                }
            }
            if (inappropriateRanges) {
                // Creating this local class shows the message from its constructor; the JFrame it
                // extends is never made visible.
                class inappropriateValuesDialog extends JFrame {

                    inappropriateValuesDialog() {
                        JOptionPane.showMessageDialog(jPanel1,
                                "    Inappropriate values for %wt were given. "
                                        + "\nAccepted only higher than 0 and lower than 100.",
                                "Inappropriate values warning",
                                JOptionPane.INFORMATION_MESSAGE);
                    }
                }
                new inappropriateValuesDialog();
                correctValues = false;
            }
            // unfixAll runs first, then each checked box sends its low and high field values
            // parsed as doubles. A parse failure here leaves in place only the fix calls already
            // made.
            GALVANORMinimizing.unfixAll();
            if (kDiagCheckBox.isSelected()) {
                GALVANORMinimizing.fixKDiag(Double.parseDouble(kDiagLowTextField.getText()), Double
                        .parseDouble(kDiagHighTextField.getText()));
            }
            if (kDetrCheckBox.isSelected()) {
                GALVANORMinimizing.fixKDetr(Double.parseDouble(kDetrLowTextField.getText()), Double
                        .parseDouble(kDetrHighTextField.getText()));
            }
            if (ageDetrCheckBox.isSelected()) {
                GALVANORMinimizing.fixAgeDetr(Double.parseDouble(ageDetrLowTextField.getText()), Double
                        .parseDouble(ageDetrHighTextField.getText()));
            }
            if (ageDiagCheckBox.isSelected()) {
                GALVANORMinimizing.fixAgeDiag(Double.parseDouble(ageDiagLowTextField.getText()), Double
                        .parseDouble(ageDiagHighTextField.getText()));
            }
            //find arKgeneMiddle value
            double ageSum = 0;
            for (int i = 0; i < noOfInputValues; i++) {
                ageSum += initialArKValuesClone[i];
            }
            // Mean of the converted ratios, since the values summed into ageSum are ratios rather
            // than ages. With the defaults this is about (9.84 + 10.64 + 11.95) / 3 = 10.81. Zero
            // points give 0/0 = NaN, but in that case correctValues is already false and no run
            // starts.
            GALVANORMinimizing.ArKGeneRangeMiddle = ageSum / noOfInputValues;
        } catch (NumberFormatException e) {
            // Any non-numeric point or range value ends up here, and every step after the failing
            // parse in the block above is skipped.
            class numberFormatExceptionDialog extends JFrame {

                numberFormatExceptionDialog() {
                    JOptionPane.showMessageDialog(jPanel1,
                            "Inappropriate values were given. "
                                    + "\n   Only numbers are accepted.",
                            "Inappropriate values warning",
                            JOptionPane.INFORMATION_MESSAGE);
                }
            }
            new numberFormatExceptionDialog();
            correctValues = false;
        }

        // All four values are reset first, so an empty field means 0 and systematicAgeKnown stays
        // false unless a suspected age parses.
        try {
            systematicAgeKnown = false;
            systematicAge = 0.0;
            systematicError = 0.0;
            randomError = 0.0;

            //systematic error
            if (systematicTextField.getText().compareTo("") != 0) {
                systematicError = Double.parseDouble(systematicTextField
                        .getText());
            }
            //random error
            if (randomTextField.getText().compareTo("") != 0) {
                randomError = Double.parseDouble(randomTextField.getText());
            }
            // Only a non-empty suspected age turns on systematicAgeKnown. If an earlier parse in
            // this block throws, the age stays 0 and the flag stays false.
            if (systematicAgeTextField.getText().compareTo("") != 0) {
                systematicAge = Double.parseDouble(systematicAgeTextField
                        .getText());
                systematicAgeKnown = true;
            }
        } catch (NumberFormatException e) {
            class numberFormatErrorExceptionDialog extends JFrame {

                numberFormatErrorExceptionDialog() {
                    JOptionPane.showMessageDialog(jPanel9,
                            "Inappropriate values for errors were given. "
                                    + "\n       Only numbers are accepted.",
                            "Inappropriate values warning",
                            JOptionPane.INFORMATION_MESSAGE);
                }
            }
            new numberFormatErrorExceptionDialog();
            correctValues = false;
        }

        try {
            // The count is parsed as a double, so 3.0 is accepted as 3 while 2.5 fails the
            // comparison with its int cast. NaN, Infinity and values beyond int range also fail
            // it; zero and negative integers pass.
            noOfCalculationsDouble = Double.parseDouble(noCalcTextField
                    .getText());
            if (noOfCalculationsDouble != (int) noOfCalculationsDouble) {
                class inappropriateNoValuesDialog extends JFrame {

                    inappropriateNoValuesDialog() {
                        JOptionPane.showMessageDialog(jPanel8,
                                "Inappropriate values for no of calculations were given. "
                                        + "\n                     Accepted only integer values.",
                                "Inappropriate values warning",
                                JOptionPane.INFORMATION_MESSAGE);
                    }
                }
                new inappropriateNoValuesDialog();
                correctValues = false;
            } else {
                noOfCalculations = (int) noOfCalculationsDouble;
            }
        } catch (NumberFormatException e) {
            class numberFormatNoExceptionDialog extends JFrame {

                numberFormatNoExceptionDialog() {
                    JOptionPane.showMessageDialog(jPanel8,
                            "Inappropriate value for no of calculations were given. "
                                    + "\n                   Only numbers are accepted.",
                            "Inappropriate values warning",
                            JOptionPane.INFORMATION_MESSAGE);
                }
            }
            new numberFormatNoExceptionDialog();
            correctValues = false;
        }

        // beginEvolution receives the exact-length arrays and the settings synchronously on the
        // event thread, before the worker is created.
        if (correctValues) {
            startButton.setEnabled(false);
            stopButton.setEnabled(true);
            GALVANORMinimizing.beginEvolution(initialArKValuesClone,
                    initialWtValuesClone, noOfInputValues, randomError,
                    systematicError, systematicAge, noOfCalculations);
            // construct resets the progress bar and returns the result of Evolution unless
            // beginEvolution is 1; finished restores the buttons and passes the data to the plot.
            worker = new SwingWorker() {

                @Override
                public Object construct() {
                    updateStatus(0);
                    if (beginEvolution != 1) {
                        return GALVANORMinimizing.Evolution();
                    } else {
                        return null;
                    }
                }

                @Override
                public void finished() {
                    startButton.setEnabled(true);
                    stopButton.setEnabled(false);
                    // Midpoint of the ratio range, truncated to int for ResultsPanel: with the
                    // defaults, (9.84 + 11.95) / 2 = 10.90 becomes 10.
                    double middle = (initialArKValuesCloneSort[0] + initialArKValuesCloneSort[initialArKValuesCloneSort.length - 1]) / 2;
                    ResultsPanel.middle = (int) middle;
                    progressLabel.setText("progress:");

                    // When a suspected age was given, each input ratio is passed through
                    // ArKCorrectToDetritialComponent into a new array of the same length.
                    if (systematicAgeKnown) {
                        double[] ArKValuesModified = new double[initialArKValuesClone.length];
                        for (int i = 0; i < initialArKValuesClone.length;
                                i++) {
                            ArKValuesModified[i] = ArKCorrectToDetritialComponent(
                                    initialArKValuesClone[i],
                                    systematicError, systematicAge);
                        }
                    }
                    // The plot receives the input ratios from initialArKValuesClone, and the frame
                    // is then repainted.
                    ResultsPanel.setInitialArKValues(initialArKValuesClone);
                    repaint();
                }
            };
            worker.start();
        }
    }

    /**
     * Resets the bar and interrupts the worker; start is re-enabled at once, without waiting for
     * the worker to end.
     */
    private void stopButtonActionPerformed(ActionEvent evt) {
        updateStatus(0);
        stopButton.setEnabled(false);
        worker.interrupt();
        startButton.setEnabled(true);
    }

    /**
     * Asks for a target file, confirms an overwrite, then writes three sections from the final
     * arrays of GALVANORMinimizing: diagenetic ages, detrital ages and K detr / K diag ratios.
     * Each section lists its values and an average, plus a sample standard deviation when there
     * are at least two values.
     */
    private void saveButtonActionPerformed(ActionEvent evt) {
        saveResultsChooser = new JFileChooser();
        saveResultsChooser.addChoosableFileFilter(new TxtFileFilter());
        int returnVal = saveResultsChooser.showSaveDialog(ArKDetrLabel);

        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File file = saveResultsChooser.getSelectedFile();
            // Choosing cancel, or closing the confirm dialog, returns without writing anything.
            if (file.exists()) {
                if (JOptionPane.showConfirmDialog(ArKDetrLabel,
                        "Overwrite existing file?", "Confirm Overwrite",
                        JOptionPane.OK_CANCEL_OPTION,
                        JOptionPane.QUESTION_MESSAGE) != JOptionPane.OK_OPTION) {
                    return;
                }
            }
            StringBuffer sb = new StringBuffer();
            sb.append("Diagenetic age : \n");
            double ageDiagFinalSum = 0;
            double ageDiagAverage = 0;
            double ageDiagDifferenceSum = 0;
            // Each final ratio is converted with ageCalculate before it is summed and listed, so
            // this section shows ages in Ma.
            for (int z = 0; z < GALVANORMinimizing.ArPerKDiagFinal.length; z++) {
                ageDiagFinalSum += ageCalculate(GALVANORMinimizing.ArPerKDiagFinal[z]);
                sb.append(ageCalculate(GALVANORMinimizing.ArPerKDiagFinal[z])).append("\n");
            }
            // An empty array gives 0/0, so the average is written as NaN.
            ageDiagAverage = ageDiagFinalSum / GALVANORMinimizing.ArPerKDiagFinal.length;

            sb.append("Average: ").append(ageDiagAverage).append("\n");
            for (int z = 0; z < GALVANORMinimizing.ArPerKDiagFinal.length; z++) {
                ageDiagDifferenceSum += Math.pow((ageCalculate(GALVANORMinimizing.ArPerKDiagFinal[z]) - ageDiagAverage), 2);
            }

            double stdDeviationArPerKDiag = 0;
            // Sample standard deviation with n - 1: ages 100 and 104 give an average of 102,
            // squared differences 4 + 4 = 8 and sqrt(8 / 1) ≈ 2.83. With a single value n - 1 is
            // zero, so the line is left out.
            if (GALVANORMinimizing.ArPerKDiagFinal.length > 1) {
                stdDeviationArPerKDiag = Math.sqrt(
                        (1D / (GALVANORMinimizing.ArPerKDiagFinal.length - 1)) * ageDiagDifferenceSum);
                sb.append("Standard_deviation: ").append(stdDeviationArPerKDiag).append("\n\n");
            }

            sb.append("Detritial age : \n");
            double ageDetrFinalSum = 0;
            double ageDetrAverage = 0;
            double ageDetrDifferenceSum = 0;
            // Same steps as the diagenetic section, applied to the detrital ratios.
            for (int z = 0; z < GALVANORMinimizing.ArPerKDetrFinal.length; z++) {
                ageDetrFinalSum += ageCalculate(GALVANORMinimizing.ArPerKDetrFinal[z]);
                sb.append(ageCalculate(GALVANORMinimizing.ArPerKDetrFinal[z])).append("\n");
            }
            ageDetrAverage = ageDetrFinalSum / GALVANORMinimizing.ArPerKDetrFinal.length;

            sb.append("Average: ").append(ageDetrAverage).append("\n");
            for (int z = 0; z < GALVANORMinimizing.ArPerKDetrFinal.length; z++) {
                ageDetrDifferenceSum += Math.pow((ageCalculate(GALVANORMinimizing.ArPerKDetrFinal[z]) - ageDetrAverage), 2);
            }

            double stdDeviationArPerKDetr = 0;
            if (GALVANORMinimizing.ArPerKDetrFinal.length > 1) {
                stdDeviationArPerKDetr = Math.sqrt(
                        (1D / (GALVANORMinimizing.ArPerKDetrFinal.length - 1)) * ageDetrDifferenceSum);
                sb.append("Standard_deviation: ").append(stdDeviationArPerKDetr).append("\n\n");
            }

            sb.append("K_detritial/K_diagenetic: \n");
            double KdetrKdiagFinalSum = 0;
            double KdetrKdiagAverage = 0;
            double KdetrKdiagDifferenceSum = 0;
            // These ratios are written as they are, with no conversion to ages.
            for (int z = 0; z < GALVANORMinimizing.KdetrPerKdiagFinal.length; z++) {
                KdetrKdiagFinalSum += GALVANORMinimizing.KdetrPerKdiagFinal[z];
                sb.append(GALVANORMinimizing.KdetrPerKdiagFinal[z]).append("\n");
            }
            KdetrKdiagAverage = KdetrKdiagFinalSum / GALVANORMinimizing.KdetrPerKdiagFinal.length;

            sb.append("Average: ").append(KdetrKdiagAverage).append("\n");
            for (int z = 0; z < GALVANORMinimizing.KdetrPerKdiagFinal.length; z++) {
                KdetrKdiagDifferenceSum += Math.pow((GALVANORMinimizing.KdetrPerKdiagFinal[z] - KdetrKdiagAverage), 2);
            }

            double stdDeviationKdetrKdiag = 0;
            if (GALVANORMinimizing.KdetrPerKdiagFinal.length > 1) {
                stdDeviationKdetrKdiag = Math.sqrt(
                        (1D / (GALVANORMinimizing.KdetrPerKdiagFinal.length - 1)) * KdetrKdiagDifferenceSum);
                sb.append("Standard_deviation: ").append(stdDeviationKdetrKdiag).append("\n\n");
            }

            String output = sb.toString();
            // False means the file could not be opened for writing; the user is told, and there is
            // no retry.
            if (!writeFile(file, output)) {
                JOptionPane.showMessageDialog(ArKDetrLabel, "Results were not saved to " + file + ".",
                        "Save warning", JOptionPane.INFORMATION_MESSAGE);
            }
            saveResultsChooser.setSelectedFile(null);
        }
    }

    /**
     * Static and package-visible, so it can be called from off the event thread. The bar update is
     * queued with invokeLater and runs later on the event dispatch thread; value is final so the
     * anonymous Runnable can capture it.
     */
    static void updateStatus(final int value) {
        Runnable doSetProgressBarValue = new Runnable() {

            @Override
            public void run() {
                progressBar.setValue(value);
            }
        };
        SwingUtilities.invokeLater(doSetProgressBarValue);
    }

    /**
     * Inverse of ArKCalculate, turning a ratio on this program's scale into an age in Ma. For
     * 9.843: 1 + 1.4263 × 9.843 / 100 = 1.1404, the natural log gives 0.13137, and / 5.543 × 10000
     * ≈ 237.
     */
    private static double ageCalculate(double KArRelation) {
        return Math.log((1 + 1.4263 * KArRelation / 100)) / 5.543 * 10000;
    }

    /**
     * Turns an age in Ma into the ratio scale used throughout this class: 237 gives exp(0.13137) -
     * 1 = 0.14039, and / 1.4263 × 100 ≈ 9.84. An age of 0 gives 0.
     */
    private static double ArKCalculate(double age) {
        return (Math.exp(age / 10000 * 5.543) - 1) / 1.4263 * 100;
    }

    /**
     * Treats systematicError as the percentage of the total that carries the ratio of
     * systematicAge, removes that share and rescales by what remains. With total 10, error 20 and
     * age 237 Ma: (1000 - 20 × 9.84) / 80 ≈ 10.04. An error of 0 returns the total unchanged, and
     * an error of 100 makes the divisor zero.
     */
    private static double ArKCorrectToDetritialComponent(double ArKTotal,
                                                         double systematicError, double systematicAge) {
        return (100 * ArKTotal - systematicError * ArKCalculate(systematicAge))
                / (100 - systematicError);
    }

    /**
     * FileWriter creates the file or truncates an existing one. Only an IOException raised while
     * opening it returns false, because PrintWriter's print, flush and close do not throw
     * IOException.
     */
    private static boolean writeFile(File file, String dataString) {
        try {
            PrintWriter out = new PrintWriter(new BufferedWriter(
                    new FileWriter(file)));
            out.print(dataString);
            out.flush();
            out.close();
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    /**
     * The frame is built and shown on the event dispatch thread, as Swing requires.
     */
    public static void main(String[] args) {
        EventQueue.invokeLater(new Runnable() {

            @Override
            public void run() {
                new GALVANOR().setVisible(true);
            }
        });
    }
}
