/*
 * Extends IAPI with one entry point, startNotify, taking no arguments.
 */
package com.dradenix.iapi.notify

import com.dradenix.api.IAPI

interface INotifyAPI : IAPI {
    fun startNotify()
}
