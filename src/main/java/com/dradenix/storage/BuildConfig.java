package com.dradenix.storage;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
}
