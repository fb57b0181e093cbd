/*
 * Runs a no-argument call chosen by classId. With 0, value is bumped as the reload counter; with
 * any other id, value is passed on as a Context.
 */
package com.garreto.blood.admin

import android.content.Context

import androidx.compose.runtime.MutableIntState

class AdminSyntheticLambda0(
	private val value: Any,
	private val classId: Int,
) : Function0<Unit>
{
	override fun invoke() {
		return when (classId) {
			0 -> adminScreenReloadTap(value as MutableIntState)
			else -> adminOverviewContextTap(value as Context)
		}
	}
}
