/*
 * Stateless static wrappers, each forwarding one platform call on the window, TLS socket, trace
 * counter or notification manager it is given.
 */
package com.garreto.blood.core.ui

import android.app.NotificationManager
import android.net.ssl.SSLSockets
import android.os.Trace
import android.view.Window

import javax.net.ssl.SSLSocket

object CommonApiModelOutline0 {
    @JvmStatic
    fun disableNavigationBarContrastEnforced(window: Window) {
        window.setNavigationBarContrastEnforced(false)
    }

    @JvmStatic
    fun enableSslSessionTickets(socket: SSLSocket) {
        SSLSockets.setUseSessionTickets(socket, true)
    }
    @JvmStatic
    fun setRenderWindowCounter(name: Long) {
        // The argument is written as the counter's value, and the counter's name is fixed.
        Trace.setCounter("RenderWindow", name)
    }
    @JvmStatic
    fun clearNotificationDelegate(mgr: NotificationManager) {
        // Passing null removes any delegate, which undoes setGmsNotificationDelegate.
        mgr.setNotificationDelegate(null)
    }
    @JvmStatic
    fun setGmsNotificationDelegate(mgr: NotificationManager) {
        mgr.setNotificationDelegate("com.google.android.gms")
    }
}
