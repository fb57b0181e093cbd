package com.garreto.blood.rx

// Click handler forwarding to a single captured callback; classId selects the target.
class RxSendLambda11(
    val classId: Int,
    val callback: Function1<*, *>,
) : Function0<Any?> {
    /**
     * Any classId above 2, or negative, takes the gallery path. The cast to a Boolean callback is
     * unchecked, so a wrong type fails only when the callback runs.
     */
    override fun invoke(): Any? = when (classId) {
        0 -> RxSendKt.onCloseClick(callback as Function1<Boolean, Unit>)
        1 -> PharmacyOrderDialogsKt.onCancelClick(callback as Function1<Boolean, Unit>)
        2 -> RxPhotoOrderKt.onCameraClick(callback as Function1<Boolean, Unit>)
        else -> RxPhotoOrderKt.onGalleryClick(callback as Function1<Boolean, Unit>)
    }
}
