/*
 * Holds a coroutine scope, the reason, confirm and pending states, and a reload counter, so that
 * one three-argument callback can serve two screens. With classId 0 the arguments go to the
 * reported-item resolve handler; with any other id they go to the ticket reply handler.
 */
package com.garreto.blood.admin

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.garreto.blood.community.ReportedItem

import kotlinx.coroutines.CoroutineScope

class AdminSyntheticLambda3(
	private val scope: CoroutineScope,
	private val reason: MutableState<Any?>,
	private val confirm: MutableState<Any?>,
	private val pending: MutableState<Any?>,
	private val reload: MutableIntState,
	private val classId: Int,
) : Function3<Any?, Any?, Any?, Any?>
{
	override fun invoke(
		p1: Any?,
		p2: Any?,
		p3: Any?,
	): Any? {
		// The arguments are cast to the types each branch expects, so the same three slots carry
		// an item, a flag and a reason, or a ticket, a text and a close flag.
		return when (classId) {
			0 -> adminScreen3Resolve(
				scope,
				reason,
				confirm,
				pending,
				reload,
				p1 as ReportedItem,
				p2 as Boolean,
				p3 as String,
			)
			else -> adminScreen3Reply(
				scope,
				reason,
				confirm,
				pending,
				reload,
				p1 as AdminTicket,
				p2 as String,
				p3 as Boolean,
			)
		}
	}
}
