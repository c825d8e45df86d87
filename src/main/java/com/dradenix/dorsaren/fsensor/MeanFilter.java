/*
 * Smooths sensor vectors with a moving mean whose window length follows the measured sample rate.
 */
package com.dradenix.dorsaren.fsensor;

import java.util.ArrayDeque;

public class MeanFilter extends AveragingFilter {

    /**
     * Holds the caller's arrays by reference, oldest first.
     */
    private ArrayDeque<float[]> window;

    public MeanFilter() {
        this(DEFAULT_FACTOR);
    }

    public MeanFilter(float factor) {
        super(factor);
        window = new ArrayDeque<>();
    }

    /**
     * Returns a new 3-element mean. Components past index 2 are ignored, and shorter vectors add
     * nothing to the missing ones; the window is never empty here, since filter appends first.
     */
    private float[] average(ArrayDeque<float[]> samples) {
        float[] average = new float[3];

        for (float[] vector : samples) {
            for (int i = 0; i < vector.length && i < 3; i++)
                average[i] += vector[i];
        }

        for (int i = 0; i < 3; i++) average[i] /= samples.size();

        return average;
    }

    @Override
    public float[] filter(float[] inputValues) {

        if (startTime == 0) startTime = System.nanoTime();
        lastTime = System.nanoTime();

        // window size follows the observed sample rate scaled by the factor
        int windowSize = (int) Math.ceil(
                (sampleCount++
                        / ((lastTime - startTime) / 1000000000f))
                        * factor);

        // Window = ceil(samples per second × factor): 50 earlier samples over 1 s at 0.18 gives 9.
        // On the first call the count is 0, so the size is 0 and max keeps one sample.
        window.addLast(inputValues);

        while (window.size() > Math.max(1, windowSize)) window.removeFirst();

        return average(window);
    }

    @Override
    public void reset() {
        super.reset();
        // called from the super constructor before the field is assigned
        if (window != null)
            window.clear();
    }

}
