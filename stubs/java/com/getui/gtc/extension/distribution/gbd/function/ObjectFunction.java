package com.getui.gtc.extension.distribution.gbd.function;

/**
 * Stand-in for the Getui SDK's one-argument function.
 */
public interface ObjectFunction {
    Object apply(Object value);
}
