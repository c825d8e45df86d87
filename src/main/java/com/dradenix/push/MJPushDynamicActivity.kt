/*
 * Declares a push activity that inherits GTBaseActivity and adds nothing.
 */
package com.dradenix.push

import com.igexin.sdk.GTBaseActivity

class MJPushDynamicActivity : GTBaseActivity()
