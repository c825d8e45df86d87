package com.dradenix.base;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
}
