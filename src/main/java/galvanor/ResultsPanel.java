/*
 * Draws a Swing scatter chart of Ar/K values against percent Id, with 0 to 100 on the X axis.
 * Callers fill the static fields through the static setters and flags, then repaint.
 * paintComponent draws the frame and X ticks. When middle is non-zero it builds the Y scale from
 * the initial Ar/K values. Once geneticPerformed is non-zero it plots the initial points with
 * their least-squares line, the modified points, and a straight line between the diag and detr
 * end-member values. Every Y position uses one scale: the value dividend*5 is at the top of the
 * frame and 0 at the bottom.
 */
package galvanor;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Arrays;

import javax.swing.JPanel;

public class ResultsPanel extends JPanel{
	
	private static final long serialVersionUID = 1L;
	/**
	 * A non-zero value enables the Y scale in paintComponent; the local of the same name in
	 * drawYSubtitles does not write this field.
	 */
	public static int middle = 0;
	/**
	 * A non-zero value makes paintComponent plot the data, so the arrays and end-member values
	 * must be set before it changes.
	 */
	public static int geneticPerformed = 0;
	public static boolean plotAge = false;
	public static boolean plotArK = false;
	
	/**
	 * End-member Ar/K values drawn by drawLine at 0 % and 100 % on the X axis.
	 */
	public static double diagArK = 0.0;
	public static double detrArK = 0.0;
	public static double ageDiagFinal = 0.0;
	public static double ageDetrFinal = 0.0;
	
	/**
	 * The draw loops run over the Wt array length and index the Ar/K array with the same i, so
	 * each Ar/K array needs at least as many entries as its Wt partner.
	 */
	public static double[] arKInitialValues;
	public static double[] arKModifiedValues;
	public static double[] wtInitialValues;
	public static double[] wtModifiedValues;
	
	//offsety wykresu od brzegow panelu (w px)
	private final int leftOffset=40;
	private final int rightOffset=40;
	private final int upperOffset=40;
	private final int lowerOffset=40;
	
	/**
	 * Count of Y tick positions including zero; the top tick is number 5, value dividend*5, which
	 * every plot method divides by.
	 */
	private int noOfPoints = 6;
	
	double dividend;
	
	private int maxWidth;
	private int maxHeight;
	private int frameWidth;
	private int frameHeight;
	
	
	@Override
	public void paintComponent(Graphics g){
		super.paintComponent(g);
		double[] drawing_age;


		maxWidth = getWidth(); 
		maxHeight = getHeight();

		// Frame size in pixels inside the 40 px margins, e.g. a 600x480 panel gives a 520x400
		// frame.
		frameWidth = Math.abs((maxWidth-leftOffset)-rightOffset);
		frameHeight = Math.abs(upperOffset-maxHeight+lowerOffset);

		
		
		//ramka wykresu
		g.setColor(new Color(0,0,0)); 
		drawFrame(g, maxWidth, maxHeight);
		
		//podzialka na osi X
		drawXSubtitles(g, maxWidth, maxHeight); 
		
		//podzialka na osi Y
		
		int maxAge = 0;
		// maxAge stays 0 unless this branch runs, and all plot methods scale Y by it, so middle
		// has to be non-zero before data are plotted.
		if(middle!=(0)){
			maxAge = drawYSubtitles(g, maxWidth, maxHeight, arKInitialValues);
		}
						
		if (geneticPerformed!=0){
			drawing_age = new double[101];
			for (int i=0; i<=100; i++){
				drawing_age[i] = (100*ageDiagFinal + i*(Math.abs(ageDetrFinal-ageDiagFinal)))/100;
			}

			//punkty i dopasowanie liniowe
			g.setColor(new Color(160,160,160));
			// Order sets layering: the gray initial points and their fit go first, so the black
			// modified points and end-member line are drawn over them.
			drawPointsAndLine(g, maxWidth, maxHeight, arKInitialValues, wtInitialValues, maxAge);
			g.setColor(new Color(0,0,0));
			drawPoints(g, maxWidth, maxHeight, arKModifiedValues, wtModifiedValues, maxAge);
			drawLine(g, maxWidth, maxHeight, diagArK, detrArK, maxAge);
				
		}
			
	}

//////////////////////////////////////////
	
	public static void setArKEndMemberValues(double diagArKValue, double detrArKValue){
		diagArK = diagArKValue;
		detrArK = detrArKValue;
	}
	
	/**
	 * Each setter copies into a fresh array, so later edits to the caller's array do not change
	 * what is drawn.
	 */
	public static void setInitialArKValues(double[] arKValuesToSet){
		arKInitialValues = new double[arKValuesToSet.length];
		for(int i=0;i<arKInitialValues.length;i++){
			arKInitialValues[i] = arKValuesToSet[i];
		}
	}
	
	public static void setModifiedArKValues(double[] arKValuesToSet){
		arKModifiedValues = new double[arKValuesToSet.length];
		for(int i=0;i<arKModifiedValues.length;i++){
			arKModifiedValues[i] = arKValuesToSet[i];
		}
	}
	
	public static void setInitialWtValues(double[] initialWtValuesToSet){
		wtInitialValues = new double[initialWtValuesToSet.length];
		for(int i=0;i<wtInitialValues.length;i++){
			wtInitialValues[i] = initialWtValuesToSet[i];
		}
	}
	
	public static void setModifiedWtValues(double[] modifiedWtValuesToSet){
		wtModifiedValues = new double[modifiedWtValuesToSet.length];
		for(int i=0;i<wtModifiedValues.length;i++){
			wtModifiedValues[i] = modifiedWtValuesToSet[i];
		}
	}
	
/////////////////////////////////////////////////
	
	
	
	private void drawLine(Graphics g, int maxWidth, int maxHeight, double arKValuesDiag, double arKValuesDetr, int maxAge){
	

		// Same integer division as in drawYSubtitles, so lines match the tick labels. Y mapping
		// example: frameHeight 400, dividend 10, value 25 gives 25*400/50 = 200 px above the
		// bottom edge, so y = 240.
		dividend = maxAge/noOfPoints;
		
		
		//mozna przejsc miedzy AR/K a modelowanym wiekiem patrzac na podzialke na osi Y (dzielac AR/K przez ta sama wartosc)

		g.drawLine(leftOffset, upperOffset+frameHeight-(int)Math.round(arKValuesDiag*frameHeight/(dividend*5)),
					maxWidth-rightOffset, upperOffset+frameHeight-(int)Math.round(arKValuesDetr*frameHeight/(dividend*5)));
					
	}
	
	private void drawPointsAndLine(Graphics g, int maxWidth, int maxHeight, double[] arKValues, double[] initialWtValues, int maxAge){
		
		
		//mozna przejsc miedzy AR/K a modelowanym wiekiem patrzac na podzialke na osi Y (dzielac AR/K przez wartosc dzialki)

		 dividend = maxAge/noOfPoints;	
		for (int i=0; i<initialWtValues.length; i++){
			// X is Wt in percent scaled to the frame width; each sample is a 6 px square centred
			// on its point.
			g.fillRect(leftOffset+(int)(initialWtValues[i]*frameWidth/100.0)-3, 
						upperOffset+frameHeight-(int)Math.round(arKValues[i]*frameHeight/(dividend*5))-3, 
						6, 6);
			
		}
		
		// Fits initial Wt as x and Ar/K as y; only the intercept and slope are used.
		double[] linearFitResults = linear_fit(initialWtValues, arKValues);
		
		drawLinearFit(g, linearFitResults[0], linearFitResults[1], maxWidth, maxHeight, maxAge);
				
	}
	
	private void drawPoints(Graphics g, int maxWidth, int maxHeight, double[] arKValues, double[] initialWtValues, int maxAge){
		
		double dividend = maxAge/noOfPoints;	
		for (int i=0; i<initialWtValues.length; i++){
			g.fillRect(leftOffset+(int)(initialWtValues[i]*frameWidth/100.0)-3, 
						upperOffset+frameHeight-(int)Math.round(arKValues[i]*frameHeight/(dividend*5))-3, 
						6, 6);
		}
	}
	
	private void drawLinearFit(Graphics g, double a, double b, int maxWidth, int maxHeight, int maxAge){
		
		double dividend = maxAge/noOfPoints;

		// Draws the fit as 100 one-percent segments from 0 to 100 on X, evaluating a + b*x at both
		// ends of each segment.
		for (int x=0; x<100; x++){
			g.drawLine(leftOffset+x*frameWidth/100, upperOffset+frameHeight-(int)Math.round((a+b*x)*frameHeight/(dividend*5)),
					 leftOffset+(x+1)*frameWidth/100, upperOffset+frameHeight-(int)Math.round((a+b*(x+1))*frameHeight/(dividend*5)) );
		}
	}
	
	/**
	 * The left and bottom axes are black; the top and right edges use a lighter colour.
	 */
	private void drawFrame(Graphics g, int maxWidth, int maxHeight){
		
		//czarna
		g.setColor(new Color(0,0,0)); 
		
		//lewa pionowa (czarna)
		g.drawLine((leftOffset), (upperOffset), 
					(leftOffset), (maxHeight-lowerOffset));
		
		//dolna pozioma (czarna)
		g.drawLine((leftOffset), (maxHeight-lowerOffset),
				(maxWidth-rightOffset), (maxHeight-lowerOffset));
		
		//zielona  
		g.setColor(new Color(100,190,190)); 
		
		//gorna pozioma
		g.drawLine((leftOffset), (upperOffset),
				(maxWidth-rightOffset), (upperOffset));
		
		//prawa pionowa
		g.drawLine((maxWidth-rightOffset), (upperOffset),
				(maxWidth-rightOffset), (maxHeight-lowerOffset));

		
		
	}
	
	private void drawXSubtitles(Graphics g, int maxWidth, int maxHeight){
		// Integer quarter of the frame width; the last tick uses the right margin directly, so
		// rounding leaves no gap at 100.
		int jedenOdstep = (frameWidth/4);
		
		g.setColor(new Color(0,0,0)); 
		
		//poziome i liczby
		g.drawLine((leftOffset), (maxHeight-lowerOffset),
				(leftOffset), (maxHeight-lowerOffset+5));
		
		g.drawLine((leftOffset+jedenOdstep), (maxHeight-lowerOffset),
				(leftOffset+jedenOdstep), (maxHeight-lowerOffset+5));
		
		g.drawLine((leftOffset+2*jedenOdstep), (maxHeight-lowerOffset),
				(leftOffset+2*jedenOdstep), (maxHeight-lowerOffset+5));
		
		g.drawLine((leftOffset+3*jedenOdstep), (maxHeight-lowerOffset),
				(leftOffset+3*jedenOdstep), (maxHeight-lowerOffset+5));
		
		g.drawLine((maxWidth-rightOffset), (maxHeight-lowerOffset),
				(maxWidth-rightOffset), (maxHeight-lowerOffset+5));
		
		g.drawString("0", leftOffset-2, (maxHeight-lowerOffset)+16);
		g.drawString("25", leftOffset+jedenOdstep-5, (maxHeight-lowerOffset)+16);
		g.drawString("50", leftOffset+2*jedenOdstep-5, (maxHeight-lowerOffset)+16);
		g.drawString("75", leftOffset+3*jedenOdstep-5, (maxHeight-lowerOffset)+16);
		g.drawString("100", (maxWidth-rightOffset)-8, (maxHeight-lowerOffset)+16);
		
		g.drawString("% Id", leftOffset+2*jedenOdstep-10, (maxHeight-lowerOffset)+30);
				
	}
	
	private int drawYSubtitles(Graphics g, int maxWidth, int maxHeight, double[] arKValues){
		 

		//szukanie maksimum i minimum wewnatrz tablicy wartosci.
		//oraz rysowanie podzialki na osi Y

			//klonowanie tablicy, by nie sortowala uzywanej przez inne metody
			double[] ageValueClone = new double[arKValues.length];

			for(int i=0;i<arKValues.length;i++){
				ageValueClone[i]=arKValues[i]; 
				
			}
			
			// Sorting a copy puts the minimum at index 0 and the maximum at the end without
			// reordering the shared array.
			Arrays.sort(ageValueClone);
			// The cast applies to the sum before the integer halving, e.g. min 12.4 and max 30.9
			// give (int)43.3 = 43, then 21.
			int middle = (int)(ageValueClone[0] + ageValueClone[ageValueClone.length-1])/2;
			
			// Continuing the example, maxAge is 63 and dividend is 63/6 = 10 by integer division,
			// so ticks read 10.0 to 50.0.
			int maxAge=middle*3;			//srodek bedzie w 1/3 wysokosci
			double dividend = maxAge/noOfPoints;
			int frameSize = Math.abs(maxHeight-upperOffset-lowerOffset);
			// Five equal intervals; tick i is drawn i steps above the bottom, so i = 5 lies on the
			// top margin.
			int step = frameSize/(noOfPoints-1);
		
			for (int i=1; i<noOfPoints; i++){
				g.drawLine(leftOffset-5, upperOffset+(noOfPoints-1-i)*step, leftOffset, upperOffset+(noOfPoints-1-i)*step);
				
				// The label x offset depends on digit count so right edges roughly align; values
				// of 1000 or more get no label.
				if ((dividend*i >= 100 && dividend*i < 1000)){
				g.drawString(dividend*i+"", leftOffset-35, (upperOffset+(noOfPoints-1-i)*step)+3);
				}
				
				if ((dividend*i >= 10 && dividend*i < 100)){
					g.drawString(dividend*i+"", leftOffset-28, (upperOffset+(noOfPoints-1-i)*step)+3);
				}
				
				if ((dividend*i >= 0 && dividend*i < 10)){
					g.drawString( (dividend*i)+"", leftOffset-22, (upperOffset+(noOfPoints-1-i)*step)+3);
				}				
				
			}
			
		g.drawLine(leftOffset-5, upperOffset+frameSize, leftOffset, upperOffset+frameSize);
		//dla 0;
		
		g.drawString("0", leftOffset-14, maxHeight-lowerOffset+3);
		
		return maxAge;
		
		
	}
	
	/**
	 * Ordinary least squares: a is the intercept, b the slope, r2 the squared correlation. For x
	 * {0,100} and y {10,30}: the means are 50 and 20, the denominator is 10000 - 2*2500 = 5000, a
	 * = (200000 - 150000)/5000 = 10, and b = (3000 - 2000)/5000 = 0.2. If all x are equal the
	 * denominator is 0 and the results are not finite.
	 */
	private double[] linear_fit(double[] x, double[] y){
		double av_x = 0.0;
		double av_y = 0.0;
		double tot_xx = 0.0;
		double tot_xy = 0.0;
		double tot_yy = 0.0;
		
		double[] Values = new double[3];

		
		for (int i=0; i<x.length; i++){		
			av_x = av_x + ( x[i]/x.length);
		}
		
		for (int i=0; i<y.length; i++){		
			// The later sums run over x.length, so y must be at least as long as x.
			av_y = av_y + ( y[i]/y.length);
		}
		
		for (int i=0; i<x.length; i++){		
			tot_xx = tot_xx + Math.pow(x[i],2);
		}
		for (int i=0; i<x.length; i++){		
			tot_yy = tot_yy + Math.pow(y[i],2);
		}
		
		for (int i=0; i<x.length; i++){		
		tot_xy = tot_xy + (x[i]*y[i])  ;
		}
		
		double a=0.0;
		double b=0.0;
		double r2=0.0;
		
		a = (av_y*tot_xx-av_x*tot_xy)/(tot_xx-x.length*Math.pow(av_x, 2));
		b = (tot_xy-x.length*av_x*av_y)/(tot_xx-x.length*Math.pow(av_x, 2));
		r2 = Math.pow((tot_xy-x.length*av_x*av_y), 2) /( (tot_xx-x.length*av_x*av_x)*(tot_yy-x.length*av_y*av_y) );
		
		Values[0] = a;
		Values[1] = b;
		Values[2] = r2;
		
		return Values;
	}
	
}
