/*
 * Background ads reuse BaseExpiration's expiry data and add nothing of their own.
 */
package com.dradenix.mjad.common.data;

public class AdBgExpiration extends BaseExpiration {
}
