/*
 * CPU architectures used to select per-architecture archives and checksums.
 */
package com.dradenix.dynamic;

/**
 * 机器cpu架构
 */
public enum CPUArch {
    ARM,
    ARMv7,
    ARM64,
    x86
}
