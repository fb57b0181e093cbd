/*
 * Packs a profile and two callbacks into a function of a Composer and an int. Each call passes the
 * same captured values on to one of three composable functions.
 */
package com.garreto.blood.account

import androidx.compose.runtime.Composer
import com.garreto.blood.blood.requestScreensLambda1
import com.garreto.blood.blood.requestScreensLambda2
import com.garreto.blood.core.data.Profile

class CorrectionsLambda3(
    val profile:Profile,
    val onAdmin:()->Unit,
    val onBack:(Any?)->Unit,
    val changed:Int,
    val classId:Int=0
):Function2<Composer,Int,Unit>{
/**
 * This constructor takes changed and classId first and reorders them for the primary constructor;
 * classId has no default here.
 */
constructor(changed:Int,classId:Int,profile:Profile,onAdmin:()->Unit,onBack:(Any?)->Unit):this(profile,onAdmin,onBack,changed,classId)
// classId picks which of the three composables this lambda restarts.
override fun invoke(p1:Composer,p2:Int){ when(classId){
// p1 and p2 come from each call, while changed stays fixed from construction.
0->correctionsLambda(profile,onAdmin,onBack,changed,p1,p2)
1->requestScreensLambda1(profile,onAdmin,onBack,changed,p1,p2)
else->requestScreensLambda2(profile,onAdmin,onBack,changed,p1,p2)
} } }
