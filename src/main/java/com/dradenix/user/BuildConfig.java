package com.dradenix.user;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
}
