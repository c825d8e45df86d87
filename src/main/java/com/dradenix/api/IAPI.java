/*
 * Empty base type that every API interface handled by APIManager must extend.
 */
package com.dradenix.api;

public interface IAPI {
}
