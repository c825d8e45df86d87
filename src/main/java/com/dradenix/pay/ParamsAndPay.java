/*
 * Declares an empty interface, implemented by MJPayManage, with no methods.
 */
package com.dradenix.pay;

public interface ParamsAndPay {
}
