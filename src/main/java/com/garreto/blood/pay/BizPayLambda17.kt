/*
 * Captures the arguments of five different restart functions and replays them on invoke with the
 * Composer and int it is given. Each public constructor fixes classId and packs its parameters
 * into the same nine private slots, and invoke casts them back by classId. Because each id uses
 * the slots differently, a constructor and its branch in invoke must be edited together.
 */
package com.garreto.blood.pay

import androidx.compose.runtime.Composer
import androidx.compose.ui.text.TextStyle
import com.garreto.blood.core.data.Profile
import com.garreto.blood.core.ui.restartCommonTextField
import com.garreto.blood.doctor.Provider
import com.garreto.blood.doctor.appointment.restartProviderDetail
import com.garreto.blood.rx.RxTplBody
import com.garreto.blood.rx.TplState
import com.garreto.blood.rx.restartPharmacyOrderDialog
import com.garreto.blood.rx.restartRxTemplateBody

// Recomposition callback shared by several composables; classId tells which one and how the slots are used.
public class BizPayLambda17 private constructor(
    private val classId: Int,
    private val first: Any?,
    private val function: Function<*>,
    private val second: Any?,
    private val flag: Boolean,
    private val third: Any?,
    private val secondFlag: Boolean,
    private val firstInt: Int,
    private val secondInt: Int
) : Function2<Any?, Any?, Any?> {
    /**
     * classId 2: provider goes to first, profile to second, action to third and callback to
     * function; invoke passes them back in the order provider, profile, action, callback.
     */
    public constructor(
        provider: Provider,
        profile: Profile,
        action: Function0<*>,
        callback: Function1<*, *>,
        flag: Boolean,
        secondFlag: Boolean,
        firstInt: Int,
        secondInt: Int
    ) : this(2, provider, callback, profile, flag, action, secondFlag, firstInt, secondInt)

    /**
     * classId 4: the second callback is kept in third and cast back to Function1 on invoke, while
     * the first callback occupies function.
     */
    public constructor(
        state: TplState,
        body: RxTplBody,
        flag: Boolean,
        callback: Function1<*, *>,
        otherCallback: Function1<*, *>,
        secondFlag: Boolean,
        firstInt: Int,
        secondInt: Int
    ) : this(4, state, callback, body, flag, otherCallback, secondFlag, firstInt, secondInt)

    /**
     * classId 0: the three strings land in first, second and third, and callback goes in function,
     * matching the argument order of restartBizPayField.
     */
    public constructor(
        text: String,
        callback: Function1<*, *>,
        secondText: String,
        flag: Boolean,
        thirdText: String,
        secondFlag: Boolean,
        firstInt: Int,
        secondInt: Int
    ) : this(0, text, callback, secondText, flag, thirdText, secondFlag, firstInt, secondInt)

    /**
     * classId 3: amount sits in second and is cast back to Double?, action goes in third, and the
     * two-argument callback goes in function, which is cast to Function2 on invoke.
     */
    public constructor(
        list: List<*>,
        flag: Boolean,
        secondFlag: Boolean,
        amount: Double?,
        action: Function0<*>,
        callback: Function2<*, *, *>,
        firstInt: Int,
        secondInt: Int
    ) : this(3, list, callback, amount, flag, action, secondFlag, firstInt, secondInt)

    /**
     * classId 1: flag is the first parameter here but still goes in the flag slot; style is kept
     * in third and cast back to TextStyle.
     */
    public constructor(
        flag: Boolean,
        text: String,
        secondText: String,
        secondFlag: Boolean,
        style: TextStyle,
        callback: Function1<*, *>,
        firstInt: Int,
        secondInt: Int
    ) : this(1, text, callback, secondText, flag, style, secondFlag, firstInt, secondInt)

    public override operator fun invoke(p1: Any?, p2: Any?): Any? {
        val composer: Composer? = p1 as Composer?
        val intValue: Int = p2 as Int
        // Because the primary constructor is private, classId only ever takes 0 to 4, and each
        // value is paired with the slot layout its constructor wrote; the last branch handles 4.
        return when (classId) {
            0 -> restartBizPayField(this.first as String?, this.function as Function1<*, *>, this.second as String?, this.flag, this.third as String?, this.secondFlag, this.firstInt, this.secondInt, composer, intValue)
            1 -> restartCommonTextField(this.flag, this.first as String?, this.second as String?, this.secondFlag, this.third as TextStyle?, this.function as Function1<*, *>, this.firstInt, this.secondInt, composer, intValue)
            2 -> restartProviderDetail(this.first as Provider?, this.second as Profile?, this.third as Function0<*>?, this.function as Function1<*, *>, this.flag, this.secondFlag, this.firstInt, this.secondInt, composer, intValue)
            3 -> restartPharmacyOrderDialog(this.first as List<*>?, this.flag, this.secondFlag, this.second as Double?, this.third as Function0<*>?, this.function as Function2<*, *, *>, this.firstInt, this.secondInt, composer, intValue)
            else -> restartRxTemplateBody(this.first as TplState?, this.second as RxTplBody?, this.flag, this.function as Function1<*, *>, this.third as Function1<*, *>?, this.secondFlag, this.firstInt, this.secondInt, composer, intValue)
        }
    }
}
