package com.dradenix.mjad.common.data;

/**
 * Expiry of a cached ad video, keyed by the video's md5.
 */
public class AdVedioExpiration extends BaseExpiration {
}
