/*
 * Checks GALVANORFitnessFunction against three synthetic points built as a linear mix of two end
 * members. Only the exact end members with a K ratio of 1 reproduce the points and score 1000; a
 * wrong ratio or a wrong diagenetic value scores lower. The static systematic-error settings are
 * cleared first, because static fields stay shared by every test in the JVM.
 */
package galvanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.jgap.Chromosome;
import org.jgap.Configuration;
import org.jgap.Gene;
import org.jgap.impl.DefaultConfiguration;
import org.jgap.impl.DoubleGene;
import org.junit.Test;

public class GALVANORFitnessFunctionTest {

    @Test
    public void reproducingTheMeasuredPointsScores1000() throws Exception {
        GALVANOR.systematicAgeKnown = false;
        GALVANOR.systematicError = 0.0;
        // Diagenetic 5, detrital 20 and equal K: the mix is linear in %wt.
        double[] wt = {31, 44, 65};
        double[] arK = new double[wt.length];
        for (int i = 0; i < wt.length; i++) {
            // For 31, 44 and 65 %wt this gives 9.65, 11.6 and 14.75.
            arK[i] = 5 + (20 - 5) * wt[i] / 100;
        }
        GALVANORFitnessFunction fitness = new GALVANORFitnessFunction(arK, wt, wt.length);

        // Chromosome genes are passed in the order diagenetic, detrital, ratio.
        assertEquals(1000, fitness.evaluate(chromosome(5, 20, 1)), 1e-9);
        double worse = fitness.evaluate(chromosome(5, 20, 2));
        assertTrue(worse + "", worse > 0 && worse < 1000);
        assertTrue(fitness.evaluate(chromosome(4, 20, 1)) < 1000);
    }

    private static Chromosome chromosome(double diag, double detr, double ratio) throws Exception {
        // Resetting lets a new DefaultConfiguration be built on each call.
        Configuration.reset();
        Configuration conf = new DefaultConfiguration();
        Gene[] genes = {new DoubleGene(conf, 0, 100), new DoubleGene(conf, 0, 100), new DoubleGene(conf, 0, 4)};
        genes[0].setAllele(diag);
        genes[1].setAllele(detr);
        genes[2].setAllele(ratio);
        return new Chromosome(conf, genes);
    }
}
