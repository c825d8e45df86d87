package com.dradenix.account;

public final class BuildConfig {
}
