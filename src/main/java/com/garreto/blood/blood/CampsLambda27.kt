/*
 * Routes a single argument to one of nineteen functions, picked by the classId fixed at
 * construction, and returns that function's result. Each branch first casts the argument to the
 * type its target takes, so a wrong-typed argument throws ClassCastException when the lambda is
 * invoked, not when it is built.
 */
package com.garreto.blood.blood

import com.garreto.blood.doctor.Hospital
import com.garreto.blood.listings.ListingExtras
import com.garreto.blood.work.WorkKey

// One class shared by several single-argument lambdas; classId selects which body runs.
class CampsLambda27(val classId: Int) : Function1<Any?, Any?> {

    override fun invoke(arg: Any?): Any? {
        // classId is never range-checked: any value other than 0 to 17, such as 18 or -1, runs the
        // Hospital branch.
        return when (classId) {
            0 -> campItemKey(arg as Camp)
            1 -> BloodBankEditDialog2.filterNameInput(arg as String)
            2 -> BloodBankEditDialog2.filterContactInput(arg as String)
            3 -> BloodBankEditDialog2.filterAddressInput(arg as String)
            4 -> BloodBankFinder76.filterSearchInput(arg as String)
            5 -> listingExtrasKey(arg as ListingExtras)
            6 -> bankRequestKey(arg as BankRequest)
            7 -> bankRequestContentType(arg as BankRequest)
            8 -> bloodBankKey(arg as BloodBank)
            9 -> bloodBankContentType(arg as BloodBank)
            10 -> bloodBankSortKey(arg as BloodBank)
            11 -> workKeyId(arg as WorkKey)
            12 -> workKeyContentType(arg as WorkKey)
            13 -> campContentType(arg as Camp)
            14 -> filterEmergencyInput(arg as String)
            15 -> orgPreviewKey(arg as OrgPreview)
            16 -> orgMemberKey(arg as OrgMember)
            17 -> orgMemberContentType(arg as OrgMember)
            else -> hospitalLabel(arg as Hospital)
        }
    }
}
