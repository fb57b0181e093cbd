/*
 * Dispatches a pair of arguments to one of five functions by classId. Nothing is captured, and the
 * expected argument types differ by branch.
 */
package com.garreto.blood.doctor.appointment

/** Two-argument lambda selected by [classId]. */
class QueueViewKtExternalSyntheticLambda3(
    @JvmField val classId: Int,
) : (Any?, Any?) -> Any? {

    override fun invoke(o: Any?, o1: Any?): Any? {
        // Ids 0 and 1 take a row then a string, and 2 and 3 take a TodayOp then a row. Any other
        // id takes a chamber then a row, so swapping the arguments throws ClassCastException.
        return when (classId) {
            0 -> QueueViewKt.`$r8$lambda$efo5ug1SRa6elFfb_jeW2Z_o38s`(o as QueueRow, o1 as String)
            1 -> QueueViewKt.`$r8$lambda$0EItlPOfQcOwOpL5VJXf1NSZCbs`(o as QueueRow, o1 as String)
            2 -> QueueViewKt.`$r8$lambda$UUouXF960NNht1qnbRBfMNgdD0w`(o as TodayOp, o1 as QueueRow)
            3 -> QueueViewKt.`$r8$lambda$IPOFfupHSOs81dLY9imSjqm0_q0`(o as TodayOp, o1 as QueueRow)
            else -> TodayQueueKt.`$r8$lambda$oA9Os9f5tsQr4Euae9klVLD5R5U`(o as QueueChamber, o1 as QueueRow)
        }
    }
}
