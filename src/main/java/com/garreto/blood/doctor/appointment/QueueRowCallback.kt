package com.garreto.blood.doctor.appointment

/**
 * The per-[row] action callback for a queue card; [classId] selects which
 * of the two row handlers runs.
 */
class QueueRowCallback(
  private val function: Function2<*, *, *>,
  private val row: QueueRow,
  val classId: Int,
) : () -> Any? {
  /**
   * classId 0 runs lambda1; every other value, including negatives, runs lambda2.
   */
  override operator fun invoke(): Any? = when (classId) {
    0 -> QueueRowHandlers.lambda1(function, row)
    else -> QueueRowHandlers.lambda2(function, row)
  }
}
