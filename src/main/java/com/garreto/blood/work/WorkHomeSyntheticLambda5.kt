/*
 * Adapts a one-argument callback by casting its value to MyBiz for classId 0, or to String
 * otherwise.
 */
package com.garreto.blood.work

class WorkHomeSyntheticLambda5(
    val classId: Int,
    val action: Function1<*, *>
) : (Any?) -> Any?
{
    override fun invoke(value: Any?): Any? {
        return when (classId)
        {
            0-> forwardBiz(action, value as MyBiz)
            else-> WorkFrameWorkFrameBody114.onTextChange(value as String, action)
        }
    }

}
