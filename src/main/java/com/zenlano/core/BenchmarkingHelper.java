package com.zenlano.core;

import java.util.Arrays;
import java.util.Comparator;

/**
 * This class facilitates performance testing of various methods/algorithms.
 *
 */
public class BenchmarkingHelper 
{
    
    private static final String LOGTAG = "Benchmark";

    private static final int NUM_LAPS = 100;
    
    /**
     * Runs a benchmark test - may take a few seconds depending on 'numIterations' and complexity
     * of 'target' class
     * @param numIterations
     * @param targets
     */
    public static void runComparativeBenchmark(int numIterations, CodeFragment ...targets)
    {
        final int numTargets = targets.length;
        // Each lap runs numIterations / 100 calls; for example 1000 iterations gives 100 laps of
        // 10 calls.
        final int lapIterations = numIterations / NUM_LAPS;
        
        if (numIterations < 500)
        {
            throw new RuntimeException("Must have at least 500 iterations for statistical reasons.");
        }
        
        if (numIterations % NUM_LAPS != 0)
        {
            throw new RuntimeException("Number of iterations must be disivible by " + String.valueOf(NUM_LAPS));
        }
        
        // Establish overhead in target harness
        CodeFragment baseline = new CodeFragment()
        {
            @Override
            public String name()
            {
                return "Baseline";
            }
            
            @Override
            public void run()
            {
                // NOP
            }
        };
        
        // The empty fragment measures loop and timer cost, which is later subtracted from every
        // lap.
        runSingleTest(lapIterations, baseline, 0);
        final long baselineOverhead = baseline.getElapsedTime();
        Logger.verbose(LOGTAG, "baselineOverhead=" + baselineOverhead + " ms");
        
        // Run targets
        for (int x = 0; x < numTargets; x++)
        {
            CodeFragment target = targets[x];
            runSingleTest(lapIterations, target, baselineOverhead);
        }
    }
    
    private static void runSingleTest(int lapIterations, CodeFragment target, final long baselineOverhead)
    {
        // The baseline total covers 100 laps, so dividing by NUM_LAPS gives the cost of a single
        // lap.
        final double normBaseline = baselineOverhead / (double)NUM_LAPS; // Normalized

        // Allow garbage collection to clean up after target fragment
        System.gc();

        long totalMs = 0;
        double sumLapsSq = 0.0;  // Sum of (lap becnhmark time)^2 - used for standard dev. calculation
        
        for (int lap = 0; lap < NUM_LAPS; lap++)
        {
            final long start = System.currentTimeMillis();
            for (int x = 0; x < lapIterations; x++)
            {
                target.run();
            }
            final double lapMs = (System.currentTimeMillis() - start) - normBaseline;

            // Avoid negs. in statistics
            if (lapMs > 0.0)
            {
                // The compound assignment truncates the fractional lap time into the long total.
                totalMs += lapMs;
                sumLapsSq += lapMs * lapMs;
            }
        }
        
        final double average = totalMs / (double)NUM_LAPS;
        // Sample variance with Bessel's correction: n/(n-1) times (mean of squares minus square of
        // mean). Rounding can make it slightly negative, hence the clamp below.
        final double variance = NUM_LAPS * (sumLapsSq / (double)NUM_LAPS - average * average) / (NUM_LAPS - 1);
        
        target.setResults(totalMs, Math.sqrt(variance < 0 ? 0 : variance));
    }
    
    
    
    private static class BenchmarkElapsedTimeComparitor implements
        Comparator<CodeFragment>
    {
        @Override
        public int compare(CodeFragment o1, CodeFragment o2)
        {
            if (o1.getElapsedTime() < o2.getElapsedTime())
            {
                return -1;
            }
            else if (o1.getElapsedTime() > o2.getElapsedTime())
            {
                return 1;
            }
            
            return 0;
        }
    }
    
    
    
    /**
     * Generates a console report of the specified targets
     * @param numIterations
     * @param targets
     */
    public static String generateReport(int numIterations, CodeFragment ...targets)
    {
        StringBuilder sb = new StringBuilder();
        
        final int numTargets = targets.length;
        
        // Sorts the caller's array in place, fastest first, so the last element is the slowest
        // target.
        Arrays.sort(targets, new BenchmarkElapsedTimeComparitor());
        
        boolean moreIterationsNeeded = false;
        
        // Figure out of more iterations might be needed
        double maxRelStdDev = 0;
        for (CodeFragment target : targets)
        {
            if (target.getElapsedTime() > 0)
            {
                // Relative spread, i.e. the per-lap standard deviation divided by the average lap time.
                double stdDev = target.getStdDev() * NUM_LAPS / target.getElapsedTime();
                if (stdDev > maxRelStdDev)
                {
                    maxRelStdDev = stdDev;
                }
            }
        }
        
        // Flags the run when even the slowest total is under 100 ms or any relative spread exceeds
        // 0.3. The array must not be empty, or indexing throws.
        if (targets[numTargets - 1].getElapsedTime() < 100 || (maxRelStdDev > 0.3))
        {
            moreIterationsNeeded = true;
        }
        
        // Report makings begin here:
        sb.append("Number of iterations: ");
        sb.append(String.format("%,d", numIterations));
        
        if (moreIterationsNeeded)
        {
            sb.append("\n\n*** More iterations may be needed ***");
        }
        sb.append('\n');
        
        for (int x = 0; x < numTargets; x++)
        {
            CodeFragment target = targets[x];
            
            sb.append('\n');
            sb.append(target.getElapsedTime());
            sb.append(" ms - \t");
            sb.append(target.name());
            sb.append(String.format(", \u03c3=%.1f ms", target.getStdDev()));
        }
        
        return sb.toString();
    }
    
    /**
     * An object of this class provides a simple code fragment to time
     *
     */
    public static abstract class CodeFragment
    {
        private long _elapsedTime;
        private double _stdDev;

        public abstract String name();
        
        public abstract void run();
        
        public long getElapsedTime()
        {
            return _elapsedTime;
        }
        
        public double getStdDev()
        {
            return _stdDev;
        }
        
        final void setResults(long elapsedTimeMs, double stdDev)
        {
            _elapsedTime = elapsedTimeMs;
            _stdDev = stdDev;
        }
    }
    
}
