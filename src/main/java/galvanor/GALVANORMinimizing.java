/*
 * Uses the JGAP genetic algorithm to find the highest-fitness diagenetic and detrital 40Ar/40K
 * values and K detr/K diag ratio for a set of input values, then shows them with ages and spreads
 * on the GALVANOR labels and ResultsPanel. Callers first set the shared static state
 * (setNoOfInputValues, the fix* ranges, ArKGeneRangeMiddle), then call beginEvolution to build the
 * configuration, then Evolution. Evolution repeats a whole search NO_OF_CALCULATIONS times, each
 * on freshly perturbed weight values written into GALVANORFitnessFunction, and stores each run's
 * best genes in the public *Final arrays. presentResults shows each run, and presentFinalResults
 * turns all runs into means and sample standard deviations.
 */
package galvanor;

import java.util.Random;

import org.jgap.Chromosome;
import org.jgap.Configuration;
import org.jgap.FitnessFunction;
import org.jgap.Gene;
import org.jgap.Genotype;
import org.jgap.IChromosome;
import org.jgap.InvalidConfigurationException;
import org.jgap.impl.DefaultConfiguration;
import org.jgap.impl.DoubleGene;

public class GALVANORMinimizing {

    /**
     * Sets the gene bounds when ages are not fixed: gene 0 spans 0 to this value and gene 1 spans
     * this value to six times it, e.g. 0.5 gives 0–0.5 and 0.5–3.0. It must be set before
     * beginEvolution, which reads it only while building the sample chromosome.
     */
    public static double ArKGeneRangeMiddle = 0;

    /**
     * Loop bound for perturbing and modifying input values in Evolution; it is set only through
     * setNoOfInputValues, separately from the count passed to beginEvolution, so it must not
     * exceed the length of the arrays copied there.
     */
    public static int noOfInputValues = 0;

    /**
     * One entry per calculation, filled by Evolution with that calculation's best diagenetic Ar/K
     * and read by presentFinalResults for the mean age and its spread; reallocated at each
     * Evolution call.
     */
    public static double[] ArPerKDiagFinal;
    /**
     * Best detrital Ar/K of each calculation, indexed like ArPerKDiagFinal.
     */
    public static double[] ArPerKDetrFinal;
    /**
     * Best K detr/K diag ratio of each calculation, averaged in presentFinalResults.
     */
    public static double[] KdetrPerKdiagFinal;

    // Number of generations evolved for each freshly created population.
    private final static int MAX_ALLOWED_EVOLUTIONS = 100;

    // Number of freshly created populations per calculation.
    private final static int NO_OF_CYCLES = 5000;

    //number of calculations to obtain Ar/K value and its confidence interval
    private static int NO_OF_CALCULATIONS;

    /**
     * Rebuilt by each beginEvolution call from the arrays given to it.
     */
    private static FitnessFunction myFunc;

    /**
     * Evolution replaces this with a new random genotype at every cycle, so only the configuration
     * carries over between cycles.
     */
    private static Genotype population = null;

    /**
     * Holds the fitness function, sample chromosome and population size; every population
     * Evolution creates is built from it.
     */
    private static Configuration conf;

    private static boolean ageDiagFixed = false;
    private static boolean ageDetrFixed = false;

    /**
     * The fixed flags and ranges are read only in beginEvolution (gene ranges) and in the present
     * methods; flags stay set until unfixAll.
     */
    private static double ageDiagLowValue = 0;
    private static double ageDetrLowValue = 0;

    private static double ageDiagHighValue = 0;
    private static double ageDetrHighValue = 0;

    private static boolean KDiagFixed = false;
    private static boolean KDetrFixed = false;

    private static double KDiagLowValue = 0;
    private static double KDetrLowValue = 0;

    private static double KDiagHighValue = 0;
    private static double KDetrHighValue = 0;

    /**
     * Bounds of gene 2, derived in beginEvolution when both K ranges are fixed.
     */
    private static double KdetrPerKdiagLow = 0;
    private static double KdetrPerKdiagHigh = 0;

    /**
     * Values decoded from the fittest chromosome of the latest cycle.
     */
    private static double KdetrPerKdiag = 0;
    private static double ArPerKDiag = 0;
    private static double ArPerKDetr = 0;

    /**
     * Highest fitness of the current calculation and the genes that produced it; reset to 0 at the
     * start of each calculation, so if no cycle's fitness exceeds 0, all best values stay 0.
     */
    private static double bestFitnessValue = 0;
    private static double bestKdetrPerKdiag = 0;
    private static double bestArPerKDiag = 0;
    private static double bestArPerKDetr = 0;

    /**
     * Private copies of the inputs; Evolution never writes to them but perturbs a fresh array and
     * hands that to GALVANORFitnessFunction.
     */
    private static double[] initialWtValues;
    private static double[] initialArKValues;

    /**
     * Half-width of the uniform noise added to each weight value at the start of every
     * calculation.
     */
    private static double randomError = 0;
    /**
     * Percentage used both as the systematic shift in addNoise and in the detrital correction; a
     * value of 100 makes the correction's denominator zero.
     */
    private static double systematicError = 0;
    private static double systematicAge = 0; //age of the detrital separates

    /**
     * Fitness of the latest cycle's fittest chromosome.
     */
    private static double fitnessValue = 0;

    /**
     * Copies the inputs and builds a fresh JGAP configuration with a three-gene sample chromosome,
     * a population of 5 and an initial genotype. The fix* setters and ArKGeneRangeMiddle must be
     * set before this call, since gene ranges are fixed here; Evolution needs this call first for
     * conf and NO_OF_CALCULATIONS. Configuration errors are only printed, so a failure can leave
     * population null.
     */
    public static void beginEvolution(double[] initial_Ar_K_Values, double[] initial_Wt_Values, 
                                      int no_Of_Input_Values, double random_Error, double systematic_Error, double systematic_Age,
                                      int no_Of_Calculations) {

        randomError = random_Error;
        systematicError = systematic_Error;
        systematicAge = systematic_Age;

        NO_OF_CALCULATIONS = no_Of_Calculations;

        initialWtValues = new double[initial_Wt_Values.length];
        initialArKValues = new double[initial_Ar_K_Values.length];

        // Both copies use the Ar/K array's length, so initial_Wt_Values must be at least as long
        // or an ArrayIndexOutOfBoundsException is thrown.
        for (int i = 0; i < initial_Ar_K_Values.length; i++) {
            initialWtValues[i] = initial_Wt_Values[i];
            initialArKValues[i] = initial_Ar_K_Values[i];
        }

        bestFitnessValue = 0;

        conf = new DefaultConfiguration();
        // reset JGAP's static configuration state
        Configuration.reset();
        // keep the best's fitness at hand
        conf.setPreservFittestIndividual(true);
        // population size is allowed to vary
        conf.setKeepPopulationSizeConstant(false);

        // Set the fitness function we want to use.
        // -------------------------------------------------------------------
        myFunc = new GALVANORFitnessFunction(initial_Ar_K_Values, initial_Wt_Values, no_Of_Input_Values);
        // A rejected fitness function is only printed, and the setup continues.
        try {
            conf.setFitnessFunction(myFunc);
        } catch (InvalidConfigurationException e) {
            e.printStackTrace();
        }

        // Sample chromosome with three genes: 40Ar/40K diag, 40Ar/40K detr
        // and K detr / K diag.
        // --------------------------------------------------------------
        Gene[] sampleGenes = new Gene[3];

        try {

            // A fixed age range becomes an Ar/K gene range through ArKCalculate, which grows with
            // age, so the low age gives the low bound.
            if (ageDiagFixed) {
                sampleGenes[0] = //get age diag=get Ar40/40K diag  
                new DoubleGene(conf, ArKCalculate(ageDiagLowValue), ArKCalculate(ageDiagHighValue));
            } else {
                sampleGenes[0] = new DoubleGene(conf, 0, ArKGeneRangeMiddle);
            }

            if (ageDetrFixed) { //get age detr=get Ar40/40K detr
                sampleGenes[1] = new DoubleGene(conf, ArKCalculate(ageDetrLowValue), ArKCalculate(ageDetrHighValue));
            } else {
                sampleGenes[1] = new DoubleGene(conf, ArKGeneRangeMiddle, ArKGeneRangeMiddle * 6);
            }

            // Gene 2 spans the widest ratio the two fixed ranges allow, smallest detr over largest
            // diag to largest detr over smallest diag; e.g. K detr 1–2 and K diag 0.5–4 give
            // 0.25–4. With only one K range fixed, the default 0–4 is used.
            if (KDetrFixed && KDiagFixed) {
                KdetrPerKdiagLow = KDetrLowValue / KDiagHighValue;
                KdetrPerKdiagHigh = KDetrHighValue / KDiagLowValue;
                sampleGenes[2] = new DoubleGene(conf, KdetrPerKdiagLow, KdetrPerKdiagHigh);
            } else {
                sampleGenes[2] = new DoubleGene(conf, 0, 4);
            }

            IChromosome sampleChromosome = new Chromosome(conf, sampleGenes);
            conf.setSampleChromosome(sampleChromosome);

            // Each population starts with 5 chromosomes; because setKeepPopulationSizeConstant is
            // false, the size may change during evolve.
            conf.setPopulationSize(5);

        } catch (InvalidConfigurationException e) {
            e.printStackTrace();
        }

        // create random initial population of chromosomes
        // ---------------------------------------------------------------
        population = null;
        try {
            // Evolution replaces this genotype at its first cycle.
            population = Genotype.randomInitialGenotype(conf);
        } catch (InvalidConfigurationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs NO_OF_CALCULATIONS independent calculations. Each perturbs the weight values, evolves
     * NO_OF_CYCLES fresh populations for MAX_ALLOWED_EVOLUTIONS generations each (5000 × 100 =
     * 500,000 evolve calls), keeps the highest-fitness genes, stores them in the *Final arrays and
     * pushes results to the labels and ResultsPanel. Returns "All Done", or "Interrupted" when the
     * thread is interrupted between generations; in that case presentFinalResults is skipped and
     * later array entries stay 0.
     */
    public static Object Evolution() {

        try {

            // Sized from NO_OF_CALCULATIONS set by beginEvolution; with 0 calculations
            // presentFinalResults divides a zero sum by a zero length and shows NaN means.
            ArPerKDiagFinal = new double[NO_OF_CALCULATIONS];
            ArPerKDetrFinal = new double[NO_OF_CALCULATIONS];
            KdetrPerKdiagFinal = new double[NO_OF_CALCULATIONS];

            for (int z = 0; z < NO_OF_CALCULATIONS; z++) {

                // Each calculation starts from zero, so its result does not depend on earlier
                // calculations.
                bestFitnessValue = 0;
                bestArPerKDiag = 0;
                bestArPerKDetr = 0;
                bestKdetrPerKdiag = 0;

                GALVANOR.progressLabel.setText("progress:   " + (z + 1) + "...");

                //"add noise" to initialWtValues and store in initialIkValues array
                double[] initialIkValues = new double[noOfInputValues];

                // The noisy copy is written straight into GALVANORFitnessFunction's static array,
                // which is shared with the fitness function, while initialWtValues stays
                // unchanged, so each calculation perturbs the same base values. A systematic range
                // of 0 means only random noise is added.
                for (int i = 0; i < noOfInputValues; i++) {
                    initialIkValues[i] = addNoise(initialWtValues[i], randomError, 0);
                    GALVANORFitnessFunction.initialWtValues[i] = initialIkValues[i];
                }

                // Run the evolution for a set number of generations.
                // ------------------------------------------------------------
                for (int k = 0; k < NO_OF_CYCLES; k++) {

                    // Percent of cycles done: k = 0 gives (1/5000)·100 = 0.02, truncated to 0, and
                    // k = 4999 gives 100.
                    int progress = (int) (((k + 1) / (double) NO_OF_CYCLES) * 100);

                    GALVANOR.updateStatus(progress);

                    // create random initial population of chromosomes
                    // ---------------------------------------------------------------
                    try {
                        // A new random population each cycle makes every cycle an independent
                        // restart; only the best fitness across them is kept.
                        population = Genotype.randomInitialGenotype(conf);
                    } catch (InvalidConfigurationException e) {
                        e.printStackTrace();
                    }

                    for (int i = 0; i < MAX_ALLOWED_EVOLUTIONS; i++) {
                        // Thread.interrupted clears the interrupt flag; the exception is caught at
                        // the end of the method, abandoning all remaining calculations.
                        if (Thread.interrupted()) {
                            throw new InterruptedException();
                        }
                        population.evolve();
                    }

                    //Get the best solution (fittest chromosome).
                    //This represents the best solution to this GA problem.
                    //----------------------------------------------------------
                    IChromosome bestSolutionSoFar =
                        population.getFittestChromosome();

                    fitnessValue = bestSolutionSoFar.getFitnessValue();

                    // Genes are read in the order they were placed in the sample chromosome: 0
                    // diagenetic Ar/K, 1 detrital Ar/K, 2 K ratio.
                    ArPerKDiag = GALVANORFitnessFunction.getValueOfChromosome(bestSolutionSoFar, 0);
                    ArPerKDetr = GALVANORFitnessFunction.getValueOfChromosome(bestSolutionSoFar, 1);
                    KdetrPerKdiag = GALVANORFitnessFunction.getValueOfChromosome(bestSolutionSoFar, 2);

                    // The test is strictly greater, so a tie keeps the earlier cycle's genes, and
                    // a fitness of 0 or less is never recorded.
                    if (fitnessValue > bestFitnessValue) { //is it best solution?
                        bestFitnessValue = fitnessValue;
                        bestArPerKDiag = ArPerKDiag;
                        bestArPerKDetr = ArPerKDetr;
                        bestKdetrPerKdiag = KdetrPerKdiag;
                    }
                }

                // Slot z holds only this calculation's best, giving presentFinalResults one sample
                // per calculation.
                ArPerKDiagFinal[z] = bestArPerKDiag;
                ArPerKDetrFinal[z] = bestArPerKDetr;
                KdetrPerKdiagFinal[z] = bestKdetrPerKdiag;

                presentResults(bestArPerKDiag, bestArPerKDetr, bestKdetrPerKdiag, bestFitnessValue);

                ResultsPanel.setInitialWtValues(initialWtValues);
                ResultsPanel.setInitialArKValues(initialArKValues);

                //do the best k-values and "add noise" to Ik array
                double[] modifiedIkValues = new double[initialIkValues.length];
                // Modified values come from this calculation's noisy weights and best ratio only.
                double[] modifiedArKValues = new double[initialArKValues.length];

                for (int i = 0; i < noOfInputValues; i++) {

                    // IkCalculate rescales the percentage by the best ratio, then addNoise applies
                    // only the systematic part (random range 0); when systematicAgeKnown is true,
                    // addNoise ignores the systematic term, so the value passes through unchanged.
                    modifiedIkValues[i] = IkCalculate(initialIkValues[i], bestKdetrPerKdiag);

                    modifiedIkValues[i] = addNoise(modifiedIkValues[i], 0, systematicError);

                    // Input Ar/K values are corrected for the detrital component only when the
                    // systematic age is known; otherwise they are passed on as given.
                    if (GALVANOR.systematicAgeKnown) {
                        modifiedArKValues[i] =
                                ArKCorrectToDetritialComponent(initialArKValues[i],
                                                               systematicError,
                                                               systematicAge);
                    } else {
                        modifiedArKValues[i] = initialArKValues[i];
                    }
                }

                ResultsPanel.setModifiedWtValues(modifiedIkValues);
                ResultsPanel.setModifiedArKValues(modifiedArKValues);

                ResultsPanel.setArKEndMemberValues(bestArPerKDiag, bestArPerKDetr);

                ResultsPanel.geneticPerformed = 1;

            }

            // Means and spreads come from all stored calculations, while the Ar/K, ratio and fit
            // values passed here are those of the last calculation only.
            presentFinalResults(bestArPerKDiag, bestArPerKDetr, bestKdetrPerKdiag, bestFitnessValue);
            
            return "All Done";
        } catch (InterruptedException ie) {
            return "Interrupted";
        }
    }

    /**
     * Must be called before Evolution, since beginEvolution does not set this count.
     */
    public static void setNoOfInputValues(int noOfInputValuesGiven) {
        noOfInputValues = noOfInputValuesGiven;
    }

    /**
     * Takes effect at the next beginEvolution (gene 2 bounds, when K detr is also fixed) and in
     * the K ranges shown by both present methods.
     */
    public static void fixKDiag(double KDiagLowValueGiven, double KDiagHighValueGiven) {
        KDiagFixed = true;
        KDiagLowValue = KDiagLowValueGiven;
        KDiagHighValue = KDiagHighValueGiven;
    }

    public static void fixKDetr(double KDetrLowValueGiven, double KDetrHighValueGiven) {
        KDetrFixed = true;
        KDetrLowValue = KDetrLowValueGiven;
        KDetrHighValue = KDetrHighValueGiven;
    }

    /**
     * Takes effect at the next beginEvolution, where the age range becomes the bounds of gene 0
     * via ArKCalculate.
     */
    public static void fixAgeDiag(double ageDiagLowValueGiven, double ageDiagHighValueGiven) {
        ageDiagFixed = true;
        ageDiagLowValue = ageDiagLowValueGiven;
        ageDiagHighValue = ageDiagHighValueGiven;
    }

    /**
     * Takes effect at the next beginEvolution, where the age range becomes the bounds of gene 1.
     */
    public static void fixAgeDetr(double ageDetrLowValueGiven, double ageDetrHighValueGiven) {
        ageDetrFixed = true;
        ageDetrLowValue = ageDetrLowValueGiven;
        ageDetrHighValue = ageDetrHighValueGiven;
    }

    /**
     * Clears only the flags; the stored ranges remain but are ignored until a fix* call sets a
     * flag again.
     */
    public static void unfixAll() {
        KDiagFixed = false;
        KDetrFixed = false;

        ageDetrFixed = false;
        ageDiagFixed = false;
    }

    /**
     * Adds a uniform offset of up to ±randomNoiseRange, with the sign drawn separately from the
     * magnitude, e.g. 20 with range 2, step 0.5 and a true sign gives 21. When systematicAgeKnown
     * is false it also adds (100 − value)·systematicNoiseRange/100, e.g. value 20 and range 10 add
     * 8; when it is true the systematic range is ignored. A new Random is created on each call.
     */
    private static double addNoise(double initialValue, double randomNoiseRange,
                                   double systematicNoiseRange) {

        Random rand = new Random();
        double step = 0;
        double finalValue = 0;

        step = rand.nextDouble();

        boolean sign = rand.nextBoolean();

        if (GALVANOR.systematicAgeKnown) {

            if (sign) {
                finalValue = initialValue + step * randomNoiseRange;
            } else {
                finalValue = initialValue - step * randomNoiseRange;
            }

        } else {
            if (sign) {
                finalValue = initialValue + step * randomNoiseRange + (100 -
                                                                       initialValue) *
                             systematicNoiseRange / 100;
            } else {
                finalValue = initialValue - step * randomNoiseRange + (100 -
                                                                       initialValue) *
                             systematicNoiseRange / 100;
            }

        }
        return finalValue;
    }

    /**
     * Rescales a percentage p by ratio r as p·r/(p·r + 100 − p)·100, so r = 1 returns p and p = 0
     * or 100 stay fixed; e.g. p = 20, r = 2 gives 40/120·100 ≈ 33.3. p = 100 with r = 0 gives 0/0,
     * which is NaN.
     */
    private static double IkCalculate(double detritic_percent, double KdetPerKdiag) {

        return detritic_percent * KdetPerKdiag / (detritic_percent *
                                                  KdetPerKdiag +
                                                  (100 - detritic_percent)) *
               100D;
    }


    /**
     * Inverse of ArKCalculate: ln(1.4263·x/100 + 1)/5.543·10000, so x = 0 gives age 0; x below
     * −100/1.4263 gives NaN.
     */
    private static double ageCalculate(double KArRelation) {
        return Math.log(1.4263 * KArRelation / 100.0 + 1.0) / 5.543 * 10000D;
    }


    /**
     * Maps an age to an Ar/K value, so ageCalculate(ArKCalculate(t)) returns t up to
     * floating-point rounding; it grows with age, which keeps fixed low and high age bounds in
     * order.
     */
    private static double ArKCalculate(double age) {
        return (Math.exp(age / 10000.0 * 5.543) - 1.0) / 1.4263 * 100.0;
    }


    /**
     * Removes a detrital share e given in percent: (100·x − e·ArKCalculate(t))/(100 − e), e.g. x =
     * 2, e = 10 and ArKCalculate(t) = 5 give (200 − 50)/90 ≈ 1.667. With e = 0 it returns x; e =
     * 100 divides by zero.
     */
    private static double ArKSubstractDetritialComponent(double ArKdiag,
            double systematicError, double systematicAge) {

        return (ArKdiag * 100 - systematicError * ArKCalculate(systematicAge)) /
               (100 - systematicError);
    }

    /**
     * Same formula as ArKSubstractDetritialComponent, applied in Evolution to each input Ar/K
     * value with the systematic error and age.
     */
    private static double ArKCorrectToDetritialComponent(double ArKTotal,
            double systematicError, double systematicAge) {

        return (100 * ArKTotal - systematicError * ArKCalculate(systematicAge)) /
               (100 - systematicError);
    }

    /**
     * Rounds half up through a long: 3.14159 with 3 places becomes 3141.59, rounds to 3142 and
     * returns 3.142. Products beyond the long range saturate in Math.round.
     */
    private static double round(double val, int places) {
        long factor = (long) Math.pow(10, places);

        // Shift the decimal the correct number of places
        // to the right.
        val = val * factor;

        // Round to the nearest integer.
        long tmp = Math.round(val);

        // Shift the decimal the correct number of places
        // back to the left.
        return (double) tmp / factor;
    }

    /**
     * Shows one calculation's K ranges and fit. With one K range fixed, the other comes from the
     * best ratio r = K detr/K diag; with both fixed, the narrower range is kept, the other is
     * derived from it, and both are clamped into their fixed ranges. With neither fixed, only
     * "???" is shown.
     */
    private static void presentResults(double best_Ar_K_Diag,
                                       double best_Ar_K_detr,
                                       double best_Kdetr_Per_Kdiag,
                                       double best_Fitness_Value) {

        double KDiagLowResult = 0;
        double KDiagHighResult = 0;

        double KDetrLowResult = 0;
        double KDetrHighResult = 0;

        // E.g. K detr 1–2 (width 1) and K diag 0.5–4 (width 3.5) with r = 2: K diag becomes 1/2·1
        // to 1/2·2 = 0.5–1.0, inside 0.5–4, so no clamp applies.
        if (KDetrFixed && KDiagFixed) {
            //K detritial range < K diagenetic range
            if ((KDetrHighValue - KDetrLowValue) < (KDiagHighValue -
                                                    KDiagLowValue)) {

                KDiagLowResult = round(1 / best_Kdetr_Per_Kdiag * KDetrLowValue, 3);
                KDiagHighResult = round(1 / best_Kdetr_Per_Kdiag * KDetrHighValue, 3);

                KDetrLowResult = round(KDetrLowValue, 3);
                KDetrHighResult = round(KDetrHighValue, 3);

                // Rounding to 3 places can step outside the fixed range, e.g. a low of 1.2344
                // rounds to 1.234; the clamp restores the fixed bound.
                if (KDetrLowResult < KDetrLowValue) {
                    KDetrLowResult = KDetrLowValue;
                }

                if (KDetrHighResult > KDetrHighValue) {
                    KDetrHighResult = KDetrHighValue;
                }

                if (KDiagLowResult < KDiagLowValue) {
                    KDiagLowResult = KDiagLowValue;
                }

                if (KDiagHighResult > KDiagHighValue) {
                    KDiagHighResult = KDiagHighValue;
                }

                //K diagenetic range <= K detritial range
            } else {

                KDiagLowResult = round(KDiagLowValue, 3);
                KDiagHighResult = round(KDiagHighValue, 3);

                // Here K diag is kept and K detr = r·K diag, e.g. K diag 1–2 with r = 3 gives 3–6
                // before clamping to the fixed K detr range.
                KDetrLowResult = round(best_Kdetr_Per_Kdiag * KDiagLowValue, 3);
                KDetrHighResult = round(best_Kdetr_Per_Kdiag * KDiagHighValue, 3);


                if (KDetrLowResult < KDetrLowValue) {
                    KDetrLowResult = KDetrLowValue;
                }

                if (KDetrHighResult > KDetrHighValue) {
                    KDetrHighResult = KDetrHighValue;
                }

                if (KDiagLowResult < KDiagLowValue) {
                    KDiagLowResult = KDiagLowValue;
                }

                if (KDiagHighResult > KDiagHighValue) {
                    KDiagHighResult = KDiagHighValue;
                }

            }

            GALVANOR.KDetrLabel.setText("K detr                " + KDetrLowResult +
                                          " - " + KDetrHighResult);
            GALVANOR.KDiagLabel.setText("K diag                " + KDiagLowResult +
                                          " - " + KDiagHighResult);

        } else if (KDetrFixed) {
            // With only one range fixed the derived range is not clamped, and r = 0 makes 1/r
            // infinite.
            KDiagLowResult = round(1 / best_Kdetr_Per_Kdiag * KDetrLowValue, 3);
            KDiagHighResult = round(1 / best_Kdetr_Per_Kdiag * KDetrHighValue, 3);

            KDetrLowResult = round(KDetrLowValue, 3);
            KDetrHighResult = round(KDetrHighValue, 3);

            GALVANOR.KDetrLabel.setText("K detr                " + KDetrLowResult + " - "
                                          + KDetrHighResult);
            GALVANOR.KDiagLabel.setText("K diag                " + KDiagLowResult + " - "
                                          + KDiagHighResult);

        } else if (KDiagFixed) {
            KDiagLowResult = round(KDiagLowValue, 3);
            KDiagHighResult = round(KDiagHighValue, 3);

            KDetrLowResult = round(best_Kdetr_Per_Kdiag * KDiagLowValue, 3);
            KDetrHighResult = round(best_Kdetr_Per_Kdiag * KDiagHighValue, 3);

            GALVANOR.KDetrLabel.setText("K detr                " + KDetrLowResult + " - "
                                          + KDetrHighResult);
            GALVANOR.KDiagLabel.setText("K diag                " + KDiagLowResult + " - "
                                          + KDiagHighResult);

        } else {
            GALVANOR.KDetrLabel.setText("K detr                ???");
            GALVANOR.KDiagLabel.setText("K diag                ???");
        }



        GALVANOR.fitLabel.setText("fit                  " +
                                    round(best_Fitness_Value,
                                          2));


    }

    /**
     * Converts each stored Ar/K to an age, then shows the mean and sample standard deviation
     * (divisor n − 1) over all calculations for both ages and for the ratio; with a single
     * calculation the deviation stays 0. The Ar/K labels, K ranges and fit use the values passed
     * in, which are the last calculation's best.
     */
    private static void presentFinalResults(double best_Ar_K_Diag,
                                            double best_Ar_K_detr,
                                            double best_Kdetr_Per_Kdiag,
                                            double best_Fitness_Value) {

        //-------------------------------------------------------------------------
        //                    age estimation of diagenetic component
        //-------------------------------------------------------------------------
        double ageDiagFinalSum = 0;
        double ageDiagAverage = 0;
        double ArKdiagChanged = best_Ar_K_Diag;

        // With both correction arguments 0 the subtraction returns its input, (100·x −
        // 0·ArKCalculate(0))/100 = x, so both branches give the same ages.
        if (GALVANOR.systematicAgeKnown) {
            ArKdiagChanged = ArKSubstractDetritialComponent(best_Ar_K_Diag,
                    0, 0);

            for (int z = 0; z < ArPerKDiagFinal.length; z++) {
                ageDiagFinalSum += ageCalculate(ArKSubstractDetritialComponent(
                        ArPerKDiagFinal[z], 0, 0));
            }
        } else {

            for (int z = 0; z < ArPerKDiagFinal.length; z++) {
                ageDiagFinalSum += ageCalculate(ArPerKDiagFinal[z]);
            }
        }

        GALVANOR.ArKDiagLabel.setText("40Ar/40K diag   " + round(best_Ar_K_Diag, 4));
        // Mean of the ages, not the age of the mean Ar/K; because ageCalculate is logarithmic, the
        // two differ.
        ageDiagAverage = ageDiagFinalSum / ArPerKDiagFinal.length;
        double ageDiagDifferenceSum = 0;

        if (GALVANOR.systematicAgeKnown) {

            for (int z = 0; z < ArPerKDiagFinal.length; z++) {
                ageDiagDifferenceSum += Math.pow(ageCalculate(
                        ArKSubstractDetritialComponent(ArPerKDiagFinal[z],
                        0, 0)) - ageDiagAverage,
                        2);
            }

        } else {

            for (int z = 0; z < ArPerKDiagFinal.length; z++) {
                ageDiagDifferenceSum += Math.pow(ageCalculate(
                        ArPerKDiagFinal[z]) - ageDiagAverage,
                        2);
            }
        }

        double stdDeviationArPerKDiag = 0;

        // E.g. ages 10, 12 and 14: mean 12, squared differences sum to 8, 8/(3 − 1) = 4, deviation
        // 2.
        if (ArPerKDiagFinal.length > 1) {
            stdDeviationArPerKDiag =
                    Math.sqrt((1D / (ArPerKDiagFinal.length -
                                     1)) * ageDiagDifferenceSum);
        }

        GALVANOR.diagAgeLabel.setText("diagenetic age  " + round(ageDiagAverage,
                1) + " +- " + round(stdDeviationArPerKDiag, 1));


        //-------------------------------------------------------------------------
        //                    age estimation of detritial component
        //-------------------------------------------------------------------------
        double ageDetrFinalSum = 0;
        double ageDetrAverage = 0;

        // Detrital ages use the stored Ar/K directly, with no correction branch.
        for (int z = 0; z < ArPerKDetrFinal.length; z++) {
            ageDetrFinalSum += ageCalculate(ArPerKDetrFinal[z]);
        }

        ageDetrAverage = ageDetrFinalSum / ArPerKDetrFinal.length;

        double ageDetrDifferenceSum = 0;

        for (int z = 0; z < ArPerKDetrFinal.length; z++) {
            ageDetrDifferenceSum += Math.pow(ageCalculate(ArPerKDetrFinal[z]) -
                                             ageDetrAverage, 2);
        }

        double stdDeviationArPerKDetr = 0;

        if (ArPerKDetrFinal.length > 1) {
            stdDeviationArPerKDetr =
                    Math.sqrt((1D / (ArPerKDetrFinal.length -
                                     1)) * ageDetrDifferenceSum);
        }

        GALVANOR.detrAgeLabel.setText("detritial age      " +
                                        round(ageDetrAverage, 1) + " +- " +
                                        round(stdDeviationArPerKDetr, 1));


        //-------------------------------------------------------------------------
        //                    K detr/K diag ratio
        //-------------------------------------------------------------------------
        double KdetrKdiagFinalSum = 0;
        double KdetrKdiagAverage = 0;

        // The ratio is averaged as stored, without conversion to an age.
        for (int z = 0; z < KdetrPerKdiagFinal.length; z++) {
            KdetrKdiagFinalSum += KdetrPerKdiagFinal[z];
        }

        KdetrKdiagAverage = KdetrKdiagFinalSum / KdetrPerKdiagFinal.length;

        double KdetrKdiagDifferenceSum = 0;

        for (int z = 0; z < KdetrPerKdiagFinal.length; z++) {
            KdetrKdiagDifferenceSum +=
                    Math.pow(KdetrPerKdiagFinal[z] - KdetrKdiagAverage, 2);
        }


        double stdDeviationKdetrKdiag = 0;

        if (KdetrPerKdiagFinal.length > 1) {
            stdDeviationKdetrKdiag =
                    Math.sqrt((1D / (KdetrPerKdiagFinal.length -
                                     1)) * KdetrKdiagDifferenceSum);
        }

        GALVANOR.KPerKLabel.setText("K detr / K diag   " + round(KdetrKdiagAverage, 2) + " +- " +
                                      round(stdDeviationKdetrKdiag, 2));


        GALVANOR.ArKDetrLabel.setText("40Ar/40K detr   " + round(best_Ar_K_detr, 4));

        double KDiagLowResult = 0;
        double KDiagHighResult = 0;

        double KDetrLowResult = 0;
        double KDetrHighResult = 0;


        GALVANOR.fitLabel.setText("fit                  " +
                                    round(best_Fitness_Value,
                                          2));

        // Same K range derivation and clamping as presentResults, so the final labels show ranges
        // for the last calculation's ratio.
        if (KDetrFixed && KDiagFixed) {
            //K detritial range < K diagenetic range
            if ((KDetrHighValue - KDetrLowValue) < (KDiagHighValue -
                                                    KDiagLowValue)) {

                KDiagLowResult = round(1 / best_Kdetr_Per_Kdiag * KDetrLowValue, 3);
                KDiagHighResult = round(1 / best_Kdetr_Per_Kdiag * KDetrHighValue, 3);

                KDetrLowResult = round(KDetrLowValue, 3);
                KDetrHighResult = round(KDetrHighValue, 3);

                if (KDetrLowResult < KDetrLowValue) {
                    KDetrLowResult = KDetrLowValue;
                }

                if (KDetrHighResult > KDetrHighValue) {
                    KDetrHighResult = KDetrHighValue;
                }

                if (KDiagLowResult < KDiagLowValue) {
                    KDiagLowResult = KDiagLowValue;
                }

                if (KDiagHighResult > KDiagHighValue) {
                    KDiagHighResult = KDiagHighValue;
                }

                //K diagenetic range <= K detritial range
            } else {

                KDiagLowResult = round(KDiagLowValue, 3);
                KDiagHighResult = round(KDiagHighValue, 3);

                KDetrLowResult = round(best_Kdetr_Per_Kdiag * KDiagLowValue, 3);
                KDetrHighResult = round(best_Kdetr_Per_Kdiag * KDiagHighValue, 3);


                if (KDetrLowResult < KDetrLowValue) {
                    KDetrLowResult = KDetrLowValue;
                }

                if (KDetrHighResult > KDetrHighValue) {
                    KDetrHighResult = KDetrHighValue;
                }


                if (KDiagLowResult < KDiagLowValue) {
                    KDiagLowResult = KDiagLowValue;
                }


                if (KDiagHighResult > KDiagHighValue) {
                    KDiagHighResult = KDiagHighValue;
                }

            }

            GALVANOR.KDetrLabel.setText("K detr                " + KDetrLowResult +
                                          " - " + KDetrHighResult);
            GALVANOR.KDiagLabel.setText("K diag                " + KDiagLowResult +
                                          " - " + KDiagHighResult);



        } else if (KDetrFixed) {
            KDiagLowResult = round(1 / best_Kdetr_Per_Kdiag * KDetrLowValue, 3);
            KDiagHighResult = round(1 / best_Kdetr_Per_Kdiag * KDetrHighValue, 3);

            KDetrLowResult = round(KDetrLowValue, 3);
            KDetrHighResult = round(KDetrHighValue, 3);

            GALVANOR.KDetrLabel.setText("K detr                " + KDetrLowResult + " - "
                                          + KDetrHighResult);
            GALVANOR.KDiagLabel.setText("K diag                " + KDiagLowResult + " - "
                                          + KDiagHighResult);


        } else if (KDiagFixed) {
            KDiagLowResult = round(KDiagLowValue, 3);
            KDiagHighResult = round(KDiagHighValue, 3);

            KDetrLowResult = round(best_Kdetr_Per_Kdiag * KDiagLowValue, 3);
            KDetrHighResult = round(best_Kdetr_Per_Kdiag * KDiagHighValue, 3);

            GALVANOR.KDetrLabel.setText("K detr                " + KDetrLowResult + " - " +
                                          KDetrHighResult);
            GALVANOR.KDiagLabel.setText("K diag                " + KDiagLowResult + " - " +
                                          KDiagHighResult);

        } else {
            // Without a fixed K range, no absolute K values can be derived from the ratio alone.
            GALVANOR.KDetrLabel.setText("K detr                ???");
            GALVANOR.KDiagLabel.setText("K diag                ???");
        }


    }
}
