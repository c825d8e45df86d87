package com.sijla.callback;

/**
 * Stand-in for the Sijla SDK's callback type (no registry serves the SDK).
 */
public interface QtCallBack {
}
