/*
 * Wraps a text value and a Boolean callback as a no-argument function, and invoke forwards both to
 * one of eight handlers chosen by classId.
 */
package com.garreto.blood.work

// classId selects which click handler this instance stands for.
class WorkHomeSyntheticLambda4(
    val classId: Int,
    val text: String,
    val action: (Boolean) -> Unit
) : () -> Any? {
    /**
     * Always selects classId 5, so calls go to WorkAddBusinessDialog2.onClick.
     */
    constructor(text: String, action: (Boolean) -> Unit) : this(
        5,
        text,
        action
    )

    override fun invoke(): Any? {
        // Every classId above 6 falls to onSecondaryClick.
        return when (classId) {
            0 -> forwardText(text, action)
            1 -> BizNotesSetupCard1.onClick(text, action)
            2 -> BizStateBizStateLine5.onClick(text, action)
            3 -> ContactHubHubEmpty1.onClick(text, action)
            4 -> WorkHomeJoinWorkPage2131.onClick(text, action)
            5 -> WorkAddBusinessDialog2.onClick(text, action)
            6 -> WorkListDetailWorkListDetailList1.onPrimaryClick(text, action)
            else -> WorkListDetailWorkListDetailList1.onSecondaryClick(text, action)
        }
    }

}
