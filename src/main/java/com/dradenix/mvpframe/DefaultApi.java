package com.dradenix.mvpframe;

/**
 * API of a presenter whose page makes no requests of its own.
 */
public class DefaultApi {
}
