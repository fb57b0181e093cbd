/*
 * Dispatches invoke on classId: 0 passes the argument as a QueueChamber, and any other value
 * passes it as a List.
 */
package com.garreto.blood.doctor.appointment

public class TodayQueueSyntheticLambda9(
    public val classId: Int,
) : Function1<@ParameterName(name = "p1") Any?, @ParameterName(name = "p2") Any?> {
  override fun invoke(p1: Any?): Any? = when (classId) {
      0 -> todayQueueChamberLambda(p1 as QueueChamber)
      else -> todayQueueListLambda(p1 as List<*>)
  }

}
