/*
 * Sends one argument, together with a shared integer state, to a handler chosen by classId. With 0
 * or 1 the argument is cast to Int; with 2 or any other id it is cast to String.
 */
package com.garreto.blood.admin

import androidx.compose.runtime.MutableIntState

class AdminSyntheticLambda1(
	private val classId: Int,
	private val state: MutableIntState,
) : Function1<Any?, Any?>
{
	override fun invoke(p1: Any?): Any? {
		return when (classId) {
			0 -> adminScreen3Lambda0(p1 as Int, state)
			1 -> adminScreen3Lambda1(p1 as Int, state)
			2 -> emergencySheetLambda2(state, p1 as String)
			else -> emergencySheetLambda3(state, p1 as String)
		}
	}
}
