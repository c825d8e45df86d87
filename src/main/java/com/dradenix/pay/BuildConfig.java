package com.dradenix.pay;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
}
