package com.dradenix.mjad.util;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Ad state kept for the life of the process.
 */
public class AdParams {
    /**
     * Ids of the ads that disappear once shown (is_disappear 1) and have been shown already.
     */
    public static final Set<Long> DISAPPEARED_AD_IDS = Collections.synchronizedSet(new HashSet<Long>());
}
