/*
 * Base for filters that average sensor samples: it keeps the smoothing factor and timing state,
 * and startTime 0 marks that no sample has come in since reset.
 */
package com.dradenix.dorsaren.fsensor;

public abstract class AveragingFilter implements BaseFilter {
    public static float DEFAULT_FACTOR = 0.18f;
    protected float factor;

    protected long startTime;
    protected long lastTime;
    protected int sampleCount;

    public AveragingFilter() {
        this(DEFAULT_FACTOR);
    }

    public AveragingFilter(float factor) {
        this.factor = factor;
        reset();
    }

    @Override
    public void reset() {
        startTime = 0;
        lastTime = 0;
        sampleCount = 0;
    }
}
