/*
 * Click handler that dials the given lab's phone number through callPhone, using the captured
 * Android context.
 */
package com.garreto.blood.rx

import android.content.Context

import com.garreto.blood.core.ui.callPhone

internal class RxActivitySectionKtLabPickDialog331115(private val context: Context,
                                                       private val lab: Lab) : Function0<Unit> {

    override fun invoke() {
        callPhone(context, lab.phone)
    }
}
