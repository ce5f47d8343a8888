package galvanor;

import java.util.Random;

import org.jgap.FitnessFunction;
import org.jgap.IChromosome;

/**
 * An instance of this class is used to evaluate solutions for our GALVANOR program.
 */

public class GALVANORFitnessFunction extends FitnessFunction {

	/**
	 * Fitness grows as the chromosome's predicted Ar/K values approach the measured ones, and the
	 * constructor's argument arrays must hold at least no_Of_Input_Values entries.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * This array is static, so it is shared by all instances and each new instance replaces it.
	 */
	public static double [] initialWtValues;
	private double [] initialArKValues;
	private int noOfInputValues =0;
	private boolean defaultComparation;
	private double trialKArValueDiag;
	private double trialKArValueDetr;
	private double trialKdetrPerKdiag;
	private double inverse;
	private double fitness;
	private double [] ikValue;
	private double [] chromosomeArPerKValue;

	/////////////////////////////////////////////////////////////////////////
	public GALVANORFitnessFunction(double[] initial_Ar_K_Values, double[] initial_Wt_Values, int no_Of_Input_Values) {
	
	noOfInputValues = no_Of_Input_Values;	
	initialArKValues = new double[no_Of_Input_Values];
	initialWtValues = new double [no_Of_Input_Values];
	ikValue = new double [noOfInputValues];
	chromosomeArPerKValue = new double [noOfInputValues];
		
	for (int i=0; i<no_Of_Input_Values; i++){
		initialArKValues[i] = initial_Ar_K_Values[i]; 
		initialWtValues[i] = initial_Wt_Values[i]; 	
		// When the systematic age is known, the measured Ar/K values are corrected once here, and
		// addNoise then leaves Ik unshifted.
		if (GALVANOR.systematicAgeKnown){
			initialArKValues[i] = ArKCorrectToDetritialComponent(initialArKValues[i], GALVANOR.systematicError, GALVANOR.systematicAge);
		}
	}				
}
	   /////////////////////////////////////////////////////////////////////////
	   public double evaluate(final IChromosome a_subject) {
	       
	        // True only when the evaluator ranks higher values as fitter; otherwise every
	        // chromosome keeps a fitness of 0.0.
	        defaultComparation =  a_subject.getConfiguration().getFitnessEvaluator().isFitter(2.0, 1.0);       // create a new trial ArK diag value
		    // Gene order is fixed: 0 is diagenetic Ar/K, 1 is detrital Ar/K, and 2 is the K ratio
		    // of detrital to diagenetic.
		    trialKArValueDiag = getValueOfChromosome(a_subject,0);
		    // create a new trial ArK detr value
		    trialKArValueDetr = getValueOfChromosome(a_subject,1);
		    // create a K_detr/K_diag_value
		    trialKdetrPerKdiag = getValueOfChromosome(a_subject,2);
		   		    
		    // calculated fitness is 1000 / (1 + 50 * sum of squared differences between measured and calculated
		    // samples T_Ar/K values)

   		fitness = 0.0;
		if (defaultComparation) {
			inverse = 0.0;
			for (int i = 0; i<noOfInputValues; i++){
				ikValue[i] = IkCalculate(initialWtValues[i], trialKdetrPerKdiag);
				// The random range is 0.0, so the random term is always zero and only the
				// systematic shift can change Ik.
				ikValue[i] = addNoise(ikValue[i], 0.0, GALVANOR.systematicError);  //adding systematic error of determination of Wt.	
				chromosomeArPerKValue[i] = ArPerKTotal(ikValue[i], trialKArValueDiag, trialKArValueDetr);  // determine what K_ar would be for given Ik and Ar/K for detrital and diagenetic components
				inverse = inverse + (initialArKValues [i] - chromosomeArPerKValue[i])*(initialArKValues [i] - chromosomeArPerKValue[i]);
			}
		// A perfect fit gives 1000, and a squared error of 0.02 gives 1000 / (1 + 1) = 500.
		fitness = 1000 /(1 + 50*inverse);
		}	
		return fitness;
	
}//
	    
	   ////////////////////////////////////////////////Value of Chromosome
	   
	   public static double getValueOfChromosome(final IChromosome a_potentialSolution, int a_position)

	   {
	 				
				// The allele must be a Double, or the cast throws.
				return (Double) a_potentialSolution.getGene(a_position).getAllele();
	   }
	   
	   
	   // This method adds random noise to Wt of given samples and systematic noise (if non zero)
	   // All these are based on errors in measurements.
	   
	   private static double addNoise(double initial_Wt_Value, double random_Noise_Range, double systematic_Noise_Range) {
		   
		   Random rand = new Random();
		   double step = 0.0;
		   double finalValue = 0.0;
		   	   
		   step = rand.nextDouble();
		   boolean sign = rand.nextBoolean();
		   if (GALVANOR.systematicAgeKnown){
			   if (sign){  finalValue = initial_Wt_Value + step*random_Noise_Range;
			   }
			   else finalValue = initial_Wt_Value - step*random_Noise_Range;
		   }
		   else {
			   // Shifts the value by (1 - value) * range / 100, so Ik 0.4 with range 5 gains 0.6 *
			   // 5 / 100 = 0.03.
			   if (sign){  finalValue = initial_Wt_Value + step*random_Noise_Range + (1-initial_Wt_Value)*systematic_Noise_Range/100;
			   }
			   else finalValue = initial_Wt_Value - step*random_Noise_Range + (1-initial_Wt_Value)*systematic_Noise_Range/100;
		   }
		   return finalValue;
		   
	   }
	   
   // This method calculates detritial component as a function of detrital K_ar to diagenetic K_ar. and given detritial%
	   
	   private static double IkCalculate 	(double detritic_percent, double KdetPerKdiag) {
		   // The input is a percentage from 0 to 100 and the result is a fraction from 0 to 1; for
		   // example, 50% with ratio 2 gives 100 / (100 + 50) = 0.667.
		   return detritic_percent*KdetPerKdiag / 
				   (detritic_percent*KdetPerKdiag +(100 - detritic_percent));
	   }	   
	   
	   // This method corrects a total arK value for a systematic component of given percentage,
	   // whose arK value is calculated from its known age.
	   
	   private static double ArKCorrectToDetritialComponent (double ArKTotal, double systematicError, double systematicAge){
		   
		   // This removes a systematicError percent share whose Ar/K comes from the known age, so
		   // systematicError must stay below 100; for example, total 10, error 20 and component 5
		   // give (1000 - 100) / 80 = 11.25.
		   return (100.0*ArKTotal - systematicError * ArKCalculate(systematicAge))/(100.0 - systematicError);  
	   }
	   
   // This method calculates K_ar as a function of detritial K_ar to diagenetic K_ar and detritial% given by IkCalculate 
	   
 private static double ArPerKTotal 	(double Ik, double ArPerK_diag, double ArPerK_detr){
	   
	   // Linear mixing, where Ik 0 gives the diagenetic value and Ik 1 gives the detrital value;
	   // Ik 0.25, diag 4 and detr 12 give 3 + 3 = 6.
	   return Ik*ArPerK_detr + (1-Ik)*ArPerK_diag;
    }
	   
////calculating KAr ratio for dating
 private static double ArKCalculate (double age){
	 
	 return (Math.exp(age/10000*5.543)-1)/1.4263*100;
 }

	   
}
