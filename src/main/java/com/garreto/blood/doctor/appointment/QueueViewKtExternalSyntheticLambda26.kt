/*
 * Binds a row callback to one specific QueueRow so the pair can be used as a no-argument handler.
 * It dispatches by classId to one of five functions, each receiving both the callback and the row.
 */
package com.garreto.blood.doctor.appointment

/** No-argument lambda selected by [classId], capturing a row callback and a queue row. */
class QueueViewKtExternalSyntheticLambda26(
    @JvmField val callback: Function1<*, *>,
    @JvmField val row: QueueRow,
    @JvmField val classId: Int,
) : () -> Any? {

    override fun invoke(): Any? {
        // Ids 1 and 2 go to functions inside the NowCard content. Ids 0, 3 and any other id go to
        // top-level QueueViewKt functions.
        return when (classId) {
            0 -> QueueViewKt.`$r8$lambda$Nmi2GIFuJZxvEutoerePRh5gKeM`(callback, row)
            1 -> `QueueViewKt$NowCard$1`.`$r8$lambda$_vIMYiEb8AuDHgYIt5BdzZXRqkA`(callback, row)
            2 -> `QueueViewKt$NowCard$1`.`$r8$lambda$N_uKz5De2hSa_PjavDdAUqQw5Qo`(callback, row)
            3 -> QueueViewKt.`$r8$lambda$FWHJspFJx7W7BthpG9ZhtJMK1lM`(callback, row)
            else -> QueueViewKt.`$r8$lambda$_kyYdjylR_vFWs_k7Ljr_fyWJhU`(callback, row)
        }
    }
}
