/*
 * Rebuilds objects from a Parcel for thirty different parcelable types through a single
 * Parcelable.Creator, with the classId given at construction fixing which type every call
 * produces. Ids 0 to 9 either hand the parcel to the target type's own Parcel constructor or read
 * a fixed sequence of values in writer order. Ids 10 to 28, and the fallback for any other id,
 * read a tagged layout: a bounded loop of int headers, each naming one field, with unknown ids
 * skipped and a final check that reading stopped exactly at the object's end. newArray repeats the
 * same id-to-type mapping, so the two methods must be changed together. Apart from classId the
 * creator holds no state, and each call reads only from the parcel it is given.
 */
package androidx.fragment.app

import android.accounts.Account
import android.app.PendingIntent
import android.content.Intent
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

import androidx.activity.result.ActivityResult
import androidx.activity.result.IntentSenderRequest
import androidx.versionedparcelable.ParcelImpl

import com.facebook.AccessToken
import com.facebook.FacebookRequestError
import com.facebook.GraphRequest
import com.facebook.Profile
import com.google.android.gms.auth.api.accounttransfer.DeviceMetaData
import com.google.android.gms.auth.api.accounttransfer.zzo
import com.google.android.gms.auth.api.accounttransfer.zzs
import com.google.android.gms.auth.api.accounttransfer.zzu
import com.google.android.gms.auth.api.accounttransfer.zzw
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.auth.api.credentials.CredentialPickerConfig
import com.google.android.gms.auth.api.credentials.CredentialRequest
import com.google.android.gms.auth.api.credentials.HintRequest
import com.google.android.gms.auth.api.credentials.IdToken
import com.google.android.gms.auth.api.identity.AuthorizationRequest
import com.google.android.gms.auth.api.identity.AuthorizationResult
import com.google.android.gms.auth.api.identity.BeginSignInRequest
import com.google.android.gms.auth.api.identity.BeginSignInResult
import com.google.android.gms.auth.api.identity.GetPhoneNumberHintIntentRequest
import com.google.android.gms.auth.api.identity.GetSignInIntentRequest
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.Scope
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader

import kotlin.jvm.JvmClassMappingKt

// One Parcelable.Creator shared by several parcelable types; classId picks the type.
class MergedParcelableCreator(val classId: Int) : Parcelable.Creator<Any> {

    /**
     * Dispatches on classId and returns one new object read from source, starting at the parcel's
     * current data position. Each numbered branch returns directly, so the empty else is the only
     * way to reach the trailing block after the when. That block serves any classId outside 0 to
     * 28, negative ones included. For the fixed-order branches the Parcel carries no field names,
     * so each read must match the writer's order and types exactly. One read out of place shifts
     * every later value.
     */
    override fun createFromParcel(source: Parcel): Any? {
        // Branches run in id order from 0 to 28; the id chooses only which code path runs, and
        // every path reads from the same shared position in source.
        when (classId) {
            0 -> {
                // FragmentState's own constructor does all the reading, so nothing is consumed
                // here before the hand-off.
                return FragmentState(source)
            }

            1 -> {
                // Fixed-order layout: an int result code, then an int presence flag, then an
                // Intent only when that flag is nonzero.
                val resultCode = source.readInt()
                val data =
                    if (source.readInt() != 0) {
                        Intent.CREATOR.createFromParcel(source)
                    } else {
                        null
                    }
                // The constructor takes resultCode first, matching the read order.
                return ActivityResult(resultCode, data)
            }

            2 -> {
                // IntentSenderRequest reads its own fields from source through its Parcel
                // constructor.
                return IntentSenderRequest(source)
            }

            3 -> {
                // BackStackState is rebuilt by its own Parcel constructor, the same type whose
                // CREATOR the id 4 branch uses for its back stack array.
                return BackStackState(source)
            }

            4 -> {
                // FragmentManagerState is created empty and then filled field by field. The five
                // reads inside apply run top to bottom, so their order is the wire order and has
                // to match how the state was written.
                return FragmentManagerState().apply {
                    // A typed list whose elements are each rebuilt through FragmentState.CREATOR.
                    // That CREATOR is the type id 0 handles, but it is reached here directly, not
                    // through this class.
                    mActive = source.createTypedArrayList(FragmentState.CREATOR)
                    // The added entries come back as a plain list of strings read in place.
                    mAdded = source.createStringArrayList()
                    // The back stack is an array, not a list, and each element is read through
                    // BackStackState.CREATOR.
                    mBackStack = source.createTypedArray(BackStackState.CREATOR)
                    // A single string. Parcel.readString returns null when a null string was
                    // written.
                    mPrimaryNavActiveWho = source.readString()
                    // The last value is a plain int. Reading it any earlier would take bytes that
                    // belong to the strings or arrays above.
                    mNextFragmentIndex = source.readInt()
                }
            }

            5 -> {
                return ParcelImpl(source)
            }

            6 -> {
                return AccessToken(source)
            }

            7 -> {
                // Seven values in fixed order: three ints, then four strings. Each read advances
                // the position, so swapping any two of these lines would shift every later value.
                val requestStatusCode = source.readInt()
                val errorCode = source.readInt()
                val subErrorCode = source.readInt()
                val errorType = source.readString()
                val errorMessage = source.readString()
                val errorUserTitle = source.readString()
                val errorUserMessage = source.readString()
                // Only the first seven constructor arguments come from the parcel. The last three
                // are fixed here as null, null and false whatever the parcel holds.
                return FacebookRequestError(
                    requestStatusCode,
                    errorCode,
                    subErrorCode,
                    errorType,
                    errorMessage,
                    errorUserTitle,
                    errorUserMessage,
                    null,
                    null,
                    false
                )
            }

            8 -> {
                // GraphRequest.ParcelableResourceWithMimeType reads itself from source through its
                // own constructor.
                return GraphRequest.ParcelableResourceWithMimeType(source)
            }

            9 -> {
                // Profile is rebuilt by its Parcel constructor with no reads done here first.
                return Profile(source)
            }

            10 -> {
                // run only scopes the locals of this branch. The return inside it leaves
                // createFromParcel, not just the block.
                run {
                    // Starts the tagged layout used from here through id 28 and in the fallback.
                    // validateObjectHeader consumes the object's header and returns end, the data
                    // position where this object's fields stop, which bounds the loop below.
                    val end = JvmClassMappingKt.validateObjectHeader(source)
                    // Collects the id of each field that actually appears and is handed to zzo.
                    // Because it is a set, an id written twice is stored once, while its variable
                    // keeps the last value read.
                    val fieldSet = HashSet<Int>()
                    // Every field keeps its default when absent: null for the list and the zzs
                    // object, 0 for both ints.
                    var resolveHintsResults: ArrayList<zzu>? = null
                    var rawEnableSelectAccountPrompt = 0
                    var rawHintPickerConfig: zzs? = null
                    var rawRequestCode = 0
                    // Reads field after field until the position reaches end. A parcel with no
                    // fields leaves every default in place and the empty fieldSet goes to zzo.
                    while (source.dataPosition() < end) {
                        val header = source.readInt()
                        // An id with no branch here falls out of the when to skipUnknownField.
                        // Matched ids end in continue and never reach it.
                        when (header.toChar()) {
                            '\u0001' -> {
                                // Field 1 is an int, later the second constructor argument.
                                rawEnableSelectAccountPrompt = JvmClassMappingKt.readInt(header, source)
                                fieldSet.add(1)
                                // continue is what keeps skipUnknownField from running after a
                                // recognised field. Only ids without a branch reach that call.
                                continue
                            }
                            '\u0002' -> {
                                // Field 2 is a list whose elements are each built through
                                // zzu.CREATOR.
                                resolveHintsResults = JvmClassMappingKt.createTypedList(source, header, zzu.CREATOR)
                                fieldSet.add(2)
                                continue
                            }
                            '\u0003' -> {
                                // Field 3 is an int. Its default of 0 is indistinguishable from a
                                // written 0 except through fieldSet.
                                rawRequestCode = JvmClassMappingKt.readInt(header, source)
                                fieldSet.add(3)
                                continue
                            }
                            '\u0004' -> {
                                // Field 4 is one nested zzs object. The nullable cast lets a null
                                // result pass.
                                rawHintPickerConfig =
                                    JvmClassMappingKt.createParcelable(source, header, zzs.CREATOR) as zzs?
                                fieldSet.add(4)
                                continue
                            }
                        }
                        // Reached only for ids with no branch above. Passing the header lets the
                        // helper move past that field, so the loop can go on to the next header
                        // instead of failing on an id it does not know.
                        JvmClassMappingKt.skipUnknownField(header, source)
                    }
                    // The loop stops once the position is at or past end, so this fires only when
                    // the last field read ran beyond end. Example: end 120 and a last field
                    // finishing at 124 throws, with end in the message.
                    if (source.dataPosition() != end) {
                        throw SafeParcelReader.ParseException(
                            "Overread allowed size end=$end", source
                        )
                    }
                    // fieldSet goes in beside the values, which keeps an absent field apart from
                    // one written as its default. Example: if id 3 is absent, rawRequestCode is 0
                    // and 3 is not in the set. If id 3 is written as 0, the value is still 0 but 3
                    // is in the set.
                    return zzo(
                        fieldSet,
                        rawEnableSelectAccountPrompt,
                        resolveHintsResults,
                        rawRequestCode,
                        rawHintPickerConfig
                    )
                }
            }

            11 -> {
                run {
                    // Same tagged loop as id 10 but with no set of present ids, so an absent field
                    // and a field written with its default value reach zzs alike.
                    val end = JvmClassMappingKt.validateObjectHeader(source)
                    // Field 2's string list is stored in this variable. All five lists default to
                    // null and the int to 0.
                    var rawHintPickerConfig: ArrayList<String>? = null
                    var rawResultCode = 0
                    var rawPhoneNumbers: ArrayList<String>? = null
                    var rawNonceArrayList: ArrayList<String>? = null
                    var rawTokenStrs: ArrayList<String>? = null
                    var rawImeiArrayList: ArrayList<String>? = null
                    // Six ids, 1 to 6, are recognised. Anything else goes to skipUnknownField.
                    while (source.dataPosition() < end) {
                        val header = source.readInt()
                        when (header.toChar()) {
                            '\u0001' -> {
                                // Field 1 is the only int and becomes the first constructor
                                // argument.
                                rawResultCode = JvmClassMappingKt.readInt(header, source)
                                continue
                            }
                            '\u0002' -> {
                                // Fields 2 to 6 are all string lists, each read by the same helper
                                // into its own variable.
                                rawHintPickerConfig = JvmClassMappingKt.createStringList(header, source)
                                continue
                            }
                            '\u0003' -> {
                                rawPhoneNumbers = JvmClassMappingKt.createStringList(header, source)
                                continue
                            }
                            '\u0004' -> {
                                rawNonceArrayList = JvmClassMappingKt.createStringList(header, source)
                                continue
                            }
                            '\u0005' -> {
                                rawTokenStrs = JvmClassMappingKt.createStringList(header, source)
                                continue
                            }
                            '\u0006' -> {
                                rawImeiArrayList = JvmClassMappingKt.createStringList(header, source)
                                continue
                            }
                        }
                        // Only ids outside 1 to 6 arrive here.
                        JvmClassMappingKt.skipUnknownField(header, source)
                    }
                    // Called once the loop ends, with end and source, where ids 10, 12 and 13
                    // write the position check inline instead.
                    JvmClassMappingKt.ensureAtEnd(end, source)
                    // Constructor arguments follow the field ids 1 to 6 in order.
                    return zzs(
                        rawResultCode,
                        rawHintPickerConfig,
                        rawPhoneNumbers,
                        rawNonceArrayList,
                        rawTokenStrs,
                        rawImeiArrayList
                    )
                }
            }

            12 -> {
                run {
                    // Tagged loop with presence tracking, as in id 10. Each recognised id from 1
                    // to 5 is added to fieldSet as it is read.
                    val end = JvmClassMappingKt.validateObjectHeader(source)
                    val fieldSet = HashSet<Int>()
                    // Defaults: 0 for the int, null for the zzw object and the three strings.
                    var rawRequestCode = 0
                    var rawNonPhoneNumberContentTypesArrayList: zzw? = null
                    var rawTokenStr: String? = null
                    var rawStr: String? = null
                    var rawImeiStr: String? = null
                    while (source.dataPosition() < end) {
                        val header = source.readInt()
                        when (header.toChar()) {
                            '\u0001' -> {
                                // Field 1 is an int.
                                rawRequestCode = JvmClassMappingKt.readInt(header, source)
                                fieldSet.add(1)
                                continue
                            }
                            '\u0002' -> {
                                // Field 2 is one nested zzw, built through zzw.CREATOR. The
                                // nullable cast accepts a null result.
                                rawNonPhoneNumberContentTypesArrayList =
                                    JvmClassMappingKt.createParcelable(source, header, zzw.CREATOR) as zzw?
                                fieldSet.add(2)
                                continue
                            }
                            '\u0003' -> {
                                // Fields 3, 4 and 5 are single strings. Each stays null when
                                // absent, and its id is then missing from fieldSet.
                                rawTokenStr = JvmClassMappingKt.createString(header, source)
                                fieldSet.add(3)
                                continue
                            }
                            '\u0004' -> {
                                rawStr = JvmClassMappingKt.createString(header, source)
                                fieldSet.add(4)
                                continue
                            }
                            '\u0005' -> {
                                rawImeiStr = JvmClassMappingKt.createString(header, source)
                                fieldSet.add(5)
                                continue
                            }
                        }
                        // Reached only for ids outside 1 to 5. Their values are neither stored nor
                        // recorded in fieldSet.
                        JvmClassMappingKt.skipUnknownField(header, source)
                    }
                    // Overread check: the loop has already stopped at or past end, so this throws
                    // only when the final field ran beyond end. Example: end 200 and a final
                    // position 208.
                    if (source.dataPosition() != end) {
                        throw SafeParcelReader.ParseException(
                            "Overread allowed size end=$end", source
                        )
                    }
                    // fieldSet is the first argument, followed by the five values in id order.
                    return zzu(
                        fieldSet,
                        rawRequestCode,
                        rawNonPhoneNumberContentTypesArrayList,
                        rawTokenStr,
                        rawStr,
                        rawImeiStr
                    )
                }
            }

            13 -> {
                run {
                    // Tagged loop with presence tracking over six ids. Absent ints stay 0 and
                    // absent objects, strings and bytes stay null.
                    val end = JvmClassMappingKt.validateObjectHeader(source)
                    val fieldSet = HashSet<Int>()
                    var rawAssistedReason = 0
                    var rawRequestMessage: String? = null
                    var rawResponse = 0
                    // Field 4 arrives as a byte array; null when the field is absent.
                    var rawResponses: ByteArray? = null
                    var rawPendingIntent: PendingIntent? = null
                    var rawDeviceMetaData: DeviceMetaData? = null
                    while (source.dataPosition() < end) {
                        val header = source.readInt()
                        when (header.toChar()) {
                            '\u0001' -> {
                                // Fields 1 and 3 are both ints, read into separate variables.
                                rawAssistedReason = JvmClassMappingKt.readInt(header, source)
                                fieldSet.add(1)
                                continue
                            }
                            '\u0002' -> {
                                // Field 2 is a string.
                                rawRequestMessage = JvmClassMappingKt.createString(header, source)
                                fieldSet.add(2)
                                continue
                            }
                            '\u0003' -> {
                                rawResponse = JvmClassMappingKt.readInt(header, source)
                                fieldSet.add(3)
                                continue
                            }
                            '\u0004' -> {
                                // The byte array is read in one call sized by the field's header.
                                rawResponses = JvmClassMappingKt.createByteArray(header, source)
                                fieldSet.add(4)
                                continue
                            }
                            '\u0005' -> {
                                // Field 5 is a platform PendingIntent, read through
                                // PendingIntent.CREATOR.
                                rawPendingIntent = JvmClassMappingKt.createParcelable(
                                    source, header, PendingIntent.CREATOR
                                ) as PendingIntent?
                                fieldSet.add(5)
                                continue
                            }
                            '\u0006' -> {
                                // Field 6 nests a DeviceMetaData, the type id 14 builds. Here it
                                // is reached through DeviceMetaData.CREATOR instead.
                                rawDeviceMetaData = JvmClassMappingKt.createParcelable(
                                    source, header, DeviceMetaData.CREATOR
                                ) as DeviceMetaData?
                                fieldSet.add(6)
                                continue
                            }
                        }
                        JvmClassMappingKt.skipUnknownField(header, source)
                    }
                    // Same overread check as in ids 10 and 12.
                    if (source.dataPosition() != end) {
                        throw SafeParcelReader.ParseException(
                            "Overread allowed size end=$end", source
                        )
                    }
                    // fieldSet first, then the six values in id order 1 to 6.
                    return zzw(
                        fieldSet,
                        rawAssistedReason,
                        rawRequestMessage,
                        rawResponse,
                        rawResponses,
                        rawPendingIntent,
                        rawDeviceMetaData
                    )
                }
            }

            14 -> {
                run {
                    // No presence tracking here. Absent fields default to 0, false, false and 0L.
                    val end = JvmClassMappingKt.validateObjectHeader(source)
                    var rawMessage = 0
                    var rawExtraInstructions = false
                    var rawShowAccountChooser = false
                    var rawAccountCreationRequest: Long = 0
                    while (source.dataPosition() < end) {
                        val header = source.readInt()
                        when (header.toChar()) {
                            '\u0001' -> {
                                // Field 1 is an int.
                                rawMessage = JvmClassMappingKt.readInt(header, source)
                                continue
                            }
                            '\u0002' -> {
                                // Fields 2 and 4 are booleans. Field 4 is read into a separate
                                // variable even though it is listed after the long.
                                rawExtraInstructions = JvmClassMappingKt.readBoolean(header, source)
                                continue
                            }
                            '\u0003' -> {
                                // Field 3 is the only long in this branch. Reading it with an int
                                // helper would leave the position short of the field's end.
                                rawAccountCreationRequest = JvmClassMappingKt.readLong(header, source)
                                continue
                            }
                            '\u0004' -> {
                                rawShowAccountChooser = JvmClassMappingKt.readBoolean(header, source)
                                continue
                            }
                        }
                        JvmClassMappingKt.skipUnknownField(header, source)
                    }
                    JvmClassMappingKt.ensureAtEnd(end, source)
                    // Arguments go in id order 1, 2, 3, 4, matching the variable types int,
                    // boolean, long, boolean.
                    return DeviceMetaData(
                        rawMessage,
                        rawExtraInstructions,
                        rawAccountCreationRequest,
                        rawShowAccountChooser
                    )
                }
            }

            15 -> {
                run {
                    // Eight string, Uri or list fields. Ids 1 to 6 are matched, then 9 and 10. Ids
                    // 7 and 8 have no branch and go to skipUnknownField.
                    val end = JvmClassMappingKt.validateObjectHeader(source)
                    var rawTitle: String? = null
                    var rawGivenName: String? = null
                    var rawFamilyName: Uri? = null
                    var rawImage: ArrayList<IdToken>? = null
                    var rawSignInIntent: String? = null
                    var rawDialogMessageId: String? = null
                    var rawTitleId: String? = null
                    var rawSubtitleId: String? = null
                    while (source.dataPosition() < end) {
                        val header = source.readInt()
                        when (header.toChar()) {
                            '\u0001' -> {
                                // Fields 1 and 2 are strings.
                                rawTitle = JvmClassMappingKt.createString(header, source)
                                continue
                            }
                            '\u0002' -> {
                                rawGivenName = JvmClassMappingKt.createString(header, source)
                                continue
                            }
                            '\u0003' -> {
                                // Field 3 is read as a Uri through Uri.CREATOR into rawFamilyName.
                                rawFamilyName = JvmClassMappingKt.createParcelable(source, header, Uri.CREATOR) as Uri?
                                continue
                            }
                            '\u0004' -> {
                                // Field 4 is a list of IdToken, the type id 19 builds, with each
                                // element made by IdToken.CREATOR.
                                rawImage = JvmClassMappingKt.createTypedList(source, header, IdToken.CREATOR)
                                continue
                            }
                            '\u0005' -> {
                                // Fields 5 and 6 are strings.
                                rawSignInIntent = JvmClassMappingKt.createString(header, source)
                                continue
                            }
                            '\u0006' -> {
                                rawDialogMessageId = JvmClassMappingKt.createString(header, source)
                                continue
                            }
                            '\t' -> {
                                // '\t' is char 9, so this branch handles field 9.
                                rawTitleId = JvmClassMappingKt.createString(header, source)
                                continue
                            }
                            '\n' -> {
                                // '\n' is char 10, so this branch handles field 10.
                                rawSubtitleId = JvmClassMappingKt.createString(header, source)
                                continue
                            }
                        }
                        // Ids 7, 8 and any id above 10 are skipped here.
                        JvmClassMappingKt.skipUnknownField(header, source)
                    }
                    JvmClassMappingKt.ensureAtEnd(end, source)
                    // Arguments follow id order: 1 to 6, then 9 and 10.
                    return Credential(
                        rawTitle,
                        rawGivenName,
                        rawFamilyName,
                        rawImage,
                        rawSignInIntent,
                        rawDialogMessageId,
                        rawTitleId,
                        rawSubtitleId
                    )
                }
            }

            16 -> {
                run {
                    val end = JvmClassMappingKt.validateObjectHeader(source)
                    var rawAddAccountRequested = false
                    var rawEnable = false
                    var rawExtraInstructions = false
                    var rawCodeEntryType = 0
                    var rawTimeMs = 0
                    while (source.dataPosition() < end) {
                        val header = source.readInt()
                        when (header.toChar()) {
                            '\u0001' -> {
                                // Fields 1, 2 and 3 are booleans in that order.
                                rawAddAccountRequested = JvmClassMappingKt.readBoolean(header, source)
                                continue
                            }
                            '\u0002' -> {
                                rawEnable = JvmClassMappingKt.readBoolean(header, source)
                                continue
                            }
                            '\u0003' -> {
                                rawExtraInstructions = JvmClassMappingKt.readBoolean(header, source)
                                continue
                            }
                            '\u0004' -> {
                                // Field 4 is an int.
                                rawTimeMs = JvmClassMappingKt.readInt(header, source)
                                continue
                            }
                            '\u03e8' -> {
                                rawCodeEntryType = JvmClassMappingKt.readInt(header, source)
                                continue
                            }
                        }
                        JvmClassMappingKt.skipUnknownField(header, source)
                    }
                    JvmClassMappingKt.ensureAtEnd(end, source)
                    return CredentialPickerConfig(
                        rawCodeEntryType,
                        rawAddAccountRequested,
                        rawEnable,
                        rawExtraInstructions,
                        rawTimeMs
                    )
                }
            }

            17 -> {
                run {
                    val end = JvmClassMappingKt.validateObjectHeader(source)
                    var rawMessage = false
                    var rawExtraInstructions = 0
                    var rawAccountCreationRequest: Array<String>? = null
                    var rawTitle: CredentialPickerConfig? = null
                    var rawSubtitle: CredentialPickerConfig? = null
                    var rawPromoCode = false
                    var rawDialogPromoMessage: String? = null
                    var rawRegistrationExtraInstructions: String? = null
                    var rawRegistrationApproval = false
                    while (source.dataPosition() < end) {
                        val header = source.readInt()
                        when (header.toChar()) {
                            '\u0001' -> {
                                // Field 1 is a boolean.
                                rawMessage = JvmClassMappingKt.readBoolean(header, source)
                                continue
                            }
                            '\u0002' -> {
                                // Field 2 is a string array, not a list.
                                rawAccountCreationRequest = JvmClassMappingKt.createStringArray(header, source)
                                continue
                            }
                            '\u0003' -> {
                                // Ids 3 and 4 both hold a CredentialPickerConfig, the type id 16
                                // builds, each read through its CREATOR into its own variable.
                                rawTitle = JvmClassMappingKt.createParcelable(
                                    source, header, CredentialPickerConfig.CREATOR
                                ) as CredentialPickerConfig?
                                continue
                            }
                            '\u0004' -> {
                                rawSubtitle = JvmClassMappingKt.createParcelable(
                                    source, header, CredentialPickerConfig.CREATOR
                                ) as CredentialPickerConfig?
                                continue
                            }
                            '\u0005' -> {
                                // Fields 5 and 8 are booleans, fields 6 and 7 strings.
                                rawPromoCode = JvmClassMappingKt.readBoolean(header, source)
                                continue
                            }
                            '\u0006' -> {
                                rawDialogPromoMessage = JvmClassMappingKt.createString(header, source)
                                continue
                            }
                            '\u0007' -> {
                                rawRegistrationExtraInstructions = JvmClassMappingKt.createString(header, source)
                                continue
                            }
                            '\u0008' -> {
                                rawRegistrationApproval = JvmClassMappingKt.readBoolean(header, source)
                                continue
                            }
                            '\u03e8' -> {
                                rawExtraInstructions = JvmClassMappingKt.readInt(header, source)
                                continue
                            }
                        }
                        JvmClassMappingKt.skipUnknownField(header, source)
                    }
                    JvmClassMappingKt.ensureAtEnd(end, source)
                    return CredentialRequest(
                        rawExtraInstructions,
                        rawMessage,
                        rawAccountCreationRequest,
                        rawTitle,
                        rawSubtitle,
                        rawPromoCode,
                        rawDialogPromoMessage,
                        rawRegistrationExtraInstructions,
                        rawRegistrationApproval
                    )
                }
            }

            18 -> {
                run {
                    val end = JvmClassMappingKt.validateObjectHeader(source)
                    var rawTitle: CredentialPickerConfig? = null
                    var rawSubtitle: Array<String>? = null
                    var rawDialogPromoMessage: String? = null
                    var rawRegistrationExtraInstructions: String? = null
                    var rawCodeEntryType = 0
                    var rawAddAccountRequested = false
                    var rawEnable = false
                    var rawExtraInstructions = false
                    while (source.dataPosition() < end) {
                        val header = source.readInt()
                        when (header.toChar()) {
                            '\u0001' -> {
                                // Field 1 is a nested CredentialPickerConfig.
                                rawTitle = JvmClassMappingKt.createParcelable(
                                    source, header, CredentialPickerConfig.CREATOR
                                ) as CredentialPickerConfig?
                                continue
                            }
                            '\u0002' -> {
                                // Fields 2, 3 and 5 are booleans.
                                rawAddAccountRequested = JvmClassMappingKt.readBoolean(header, source)
                                continue
                            }
                            '\u0003' -> {
                                rawEnable = JvmClassMappingKt.readBoolean(header, source)
                                continue
                            }
                            '\u0004' -> {
                                // Field 4 is a string array.
                                rawSubtitle = JvmClassMappingKt.createStringArray(header, source)
                                continue
                            }
                            '\u0005' -> {
                                rawExtraInstructions = JvmClassMappingKt.readBoolean(header, source)
                                continue
                            }
                            '\u0006' -> {
                                // Fields 6 and 7 are strings.
                                rawDialogPromoMessage = JvmClassMappingKt.createString(header, source)
                                continue
                            }
                            '\u0007' -> {
                                rawRegistrationExtraInstructions = JvmClassMappingKt.createString(header, source)
                                continue
                            }
                            '\u03e8' -> {
                                rawCodeEntryType = JvmClassMappingKt.readInt(header, source)
                                continue
                            }
                        }
                        JvmClassMappingKt.skipUnknownField(header, source)
                    }
                    JvmClassMappingKt.ensureAtEnd(end, source)
                    return HintRequest(
                        rawCodeEntryType,
                        rawTitle,
                        rawAddAccountRequested,
                        rawEnable,
                        rawSubtitle,
                        rawExtraInstructions,
                        rawDialogPromoMessage,
                        rawRegistrationExtraInstructions
                    )
                }
            }

            19 -> {
                run {
                    // Two optional strings at ids 1 and 2. Either stays null when absent, and an
                    // object with no fields yields IdToken(null, null).
                    val end = JvmClassMappingKt.validateObjectHeader(source)
                    var rawRegistrationExtraInstructions: String? = null
                    var rawDialogMessageId: String? = null
                    while (source.dataPosition() < end) {
                        val header = source.readInt()
                        when (header.toChar()) {
                            '\u0001' -> {
                                rawRegistrationExtraInstructions = JvmClassMappingKt.createString(header, source)
                                continue
                            }
                            '\u0002' -> {
                                rawDialogMessageId = JvmClassMappingKt.createString(header, source)
                                continue
                            }
                        }
                        JvmClassMappingKt.skipUnknownField(header, source)
                    }
                    JvmClassMappingKt.ensureAtEnd(end, source)
                    // Constructor order matches ids 1 then 2.
                    return IdToken(rawRegistrationExtraInstructions, rawDialogMessageId)
                }
            }

            20 -> {
                run {
                    // Ids 1 to 8, passed to the constructor in id order. Absent booleans stay
                    // false and all other fields null.
                    val end = JvmClassMappingKt.validateObjectHeader(source)
                    var rawAccountThumbnailUrl: ArrayList<Scope>? = null
                    var rawPrivacyPolicyUrl: String? = null
                    var rawAllowWebApis = false
                    var rawUseBatFlowForWebAuth = false
                    var rawAddressArrayList: Account? = null
                    var rawAvatarUrl: String? = null
                    var rawSubject: String? = null
                    var rawPackageColumnName = false
                    while (source.dataPosition() < end) {
                        val header = source.readInt()
                        when (header.toChar()) {
                            '\u0001' -> {
                                // Field 1 is a list of Scope, each element built through
                                // Scope.CREATOR.
                                rawAccountThumbnailUrl = JvmClassMappingKt.createTypedList(source, header, Scope.CREATOR)
                                continue
                            }
                            '\u0002' -> {
                                // Fields 2, 6 and 7 are strings.
                                rawPrivacyPolicyUrl = JvmClassMappingKt.createString(header, source)
                                continue
                            }
                            '\u0003' -> {
                                // Fields 3, 4 and 8 are booleans.
                                rawAllowWebApis = JvmClassMappingKt.readBoolean(header, source)
                                continue
                            }
                            '\u0004' -> {
                                rawUseBatFlowForWebAuth = JvmClassMappingKt.readBoolean(header, source)
                                continue
                            }
                            '\u0005' -> {
                                // Field 5 is a platform Account read through Account.CREATOR.
                                rawAddressArrayList =
                                    JvmClassMappingKt.createParcelable(source, header, Account.CREATOR) as Account?
                                continue
                            }
                            '\u0006' -> {
                                rawAvatarUrl = JvmClassMappingKt.createString(header, source)
                                continue
                            }
                            '\u0007' -> {
                                rawSubject = JvmClassMappingKt.createString(header, source)
                                continue
                            }
                            '\u0008' -> {
                                rawPackageColumnName = JvmClassMappingKt.readBoolean(header, source)
                                continue
                            }
                        }
                        JvmClassMappingKt.skipUnknownField(header, source)
                    }
                    JvmClassMappingKt.ensureAtEnd(end, source)
                    return AuthorizationRequest(
                        rawAccountThumbnailUrl,
                        rawPrivacyPolicyUrl,
                        rawAllowWebApis,
                        rawUseBatFlowForWebAuth,
                        rawAddressArrayList,
                        rawAvatarUrl,
                        rawSubject,
                        rawPackageColumnName
                    )
                }
            }

            21 -> {
                run {
                    // Six fields with ids 1 to 6, all nullable and defaulting to null.
                    val end = JvmClassMappingKt.validateObjectHeader(source)
                    var rawExtraInfoData: String? = null
                    var rawSignatureBinary: String? = null
                    var rawATurboAttestationResultJwt: String? = null
                    var rawWebFingerprint: ArrayList<String>? = null
                    var rawTerms: GoogleSignInAccount? = null
                    var rawError: PendingIntent? = null
                    while (source.dataPosition() < end) {
                        val header = source.readInt()
                        when (header.toChar()) {
                            '\u0001' -> {
                                // Ids 1 to 3 are strings.
                                rawExtraInfoData = JvmClassMappingKt.createString(header, source)
                                continue
                            }
                            '\u0002' -> {
                                rawSignatureBinary = JvmClassMappingKt.createString(header, source)
                                continue
                            }
                            '\u0003' -> {
                                rawATurboAttestationResultJwt = JvmClassMappingKt.createString(header, source)
                                continue
                            }
                            '\u0004' -> {
                                // Field 4 is a list of strings.
                                rawWebFingerprint = JvmClassMappingKt.createStringList(header, source)
                                continue
                            }
                            '\u0005' -> {
                                // Field 5 nests a GoogleSignInAccount.
                                rawTerms = JvmClassMappingKt.createParcelable(
                                    source, header, GoogleSignInAccount.CREATOR
                                ) as GoogleSignInAccount?
                                continue
                            }
                            '\u0006' -> {
                                // Field 6 is a platform PendingIntent.
                                rawError = JvmClassMappingKt.createParcelable(
                                    source, header, PendingIntent.CREATOR
                                ) as PendingIntent?
                                continue
                            }
                        }
                        JvmClassMappingKt.skipUnknownField(header, source)
                    }
                    JvmClassMappingKt.ensureAtEnd(end, source)
                    return AuthorizationResult(
                        rawExtraInfoData,
                        rawSignatureBinary,
                        rawATurboAttestationResultJwt,
                        rawWebFingerprint,
                        rawTerms,
                        rawError
                    )
                }
            }

            22 -> {
                run {
                    // Seven fields, four of which are nested option objects read through their own
                    // CREATORs. Each of those types is also one that this class builds under
                    // another id.
                    val end = JvmClassMappingKt.validateObjectHeader(source)
                    var rawRegistrationApproval: BeginSignInRequest.PasswordRequestOptions? = null
                    var rawGoogleIdTokenRequestOptions: BeginSignInRequest.GoogleIdTokenRequestOptions? = null
                    var rawPageInfo: String? = null
                    var rawRegistrationCheckToSUrl = false
                    var rawReason = 0
                    var rawMessage: BeginSignInRequest.PasskeysRequestOptions? = null
                    var rawExtraInstructions: BeginSignInRequest.PasskeyJsonRequestOptions? = null
                    while (source.dataPosition() < end) {
                        val header = source.readInt()
                        when (header.toChar()) {
                            '\u0001' -> {
                                // Field 1 holds a PasswordRequestOptions, the type the fallback
                                // path builds.
                                rawRegistrationApproval = JvmClassMappingKt.createParcelable(
                                    source, header, BeginSignInRequest.PasswordRequestOptions.CREATOR
                                ) as BeginSignInRequest.PasswordRequestOptions?
                                continue
                            }
                            '\u0002' -> {
                                // Field 2 holds a GoogleIdTokenRequestOptions, the type id 26
                                // builds.
                                rawGoogleIdTokenRequestOptions = JvmClassMappingKt.createParcelable(
                                    source, header, BeginSignInRequest.GoogleIdTokenRequestOptions.CREATOR
                                ) as BeginSignInRequest.GoogleIdTokenRequestOptions?
                                continue
                            }
                            '\u0003' -> {
                                // Field 3 is a string, field 4 a boolean and field 5 an int.
                                rawPageInfo = JvmClassMappingKt.createString(header, source)
                                continue
                            }
                            '\u0004' -> {
                                rawRegistrationCheckToSUrl = JvmClassMappingKt.readBoolean(header, source)
                                continue
                            }
                            '\u0005' -> {
                                rawReason = JvmClassMappingKt.readInt(header, source)
                                continue
                            }
                            '\u0006' -> {
                                // Field 6 holds a PasskeysRequestOptions, the type id 28 builds.
                                rawMessage = JvmClassMappingKt.createParcelable(
                                    source, header, BeginSignInRequest.PasskeysRequestOptions.CREATOR
                                ) as BeginSignInRequest.PasskeysRequestOptions?
                                continue
                            }
                            '\u0007' -> {
                                // Field 7 holds a PasskeyJsonRequestOptions, the type id 27
                                // builds.
                                rawExtraInstructions = JvmClassMappingKt.createParcelable(
                                    source, header, BeginSignInRequest.PasskeyJsonRequestOptions.CREATOR
                                ) as BeginSignInRequest.PasskeyJsonRequestOptions?
                                continue
                            }
                        }
                        JvmClassMappingKt.skipUnknownField(header, source)
                    }
                    JvmClassMappingKt.ensureAtEnd(end, source)
                    // Arguments follow id order 1 to 7.
                    return BeginSignInRequest(
                        rawRegistrationApproval,
                        rawGoogleIdTokenRequestOptions,
                        rawPageInfo,
                        rawRegistrationCheckToSUrl,
                        rawReason,
                        rawMessage,
                        rawExtraInstructions
                    )
                }
            }

            23 -> {
                run {
                    // One field, id 1, a PendingIntent. An object with no fields gives
                    // BeginSignInResult(null).
                    val end = JvmClassMappingKt.validateObjectHeader(source)
                    var rawMessage: PendingIntent? = null
                    while (source.dataPosition() < end) {
                        val header = source.readInt()
                        when (header.toChar()) {
                            '\u0001' -> {
                                rawMessage = JvmClassMappingKt.createParcelable(
                                    source, header, PendingIntent.CREATOR
                                ) as PendingIntent?
                                continue
                            }
                        }
                        // Every id except 1 is skipped.
                        JvmClassMappingKt.skipUnknownField(header, source)
                    }
                    JvmClassMappingKt.ensureAtEnd(end, source)
                    return BeginSignInResult(rawMessage)
                }
            }

            24 -> {
                run {
                    // A single int at id 1, defaulting to 0 when absent.
                    val end = JvmClassMappingKt.validateObjectHeader(source)
                    var rawRegistrationApproval = 0
                    while (source.dataPosition() < end) {
                        val header = source.readInt()
                        when (header.toChar()) {
                            '\u0001' -> {
                                rawRegistrationApproval = JvmClassMappingKt.readInt(header, source)
                                continue
                            }
                        }
                        JvmClassMappingKt.skipUnknownField(header, source)
                    }
                    JvmClassMappingKt.ensureAtEnd(end, source)
                    // The value read, or 0, is the only constructor argument.
                    return GetPhoneNumberHintIntentRequest(rawRegistrationApproval)
                }
            }

            25 -> {
                run {
                    // Ids 1 to 4 are strings, id 5 a boolean and id 6 an int.
                    val end = JvmClassMappingKt.validateObjectHeader(source)
                    var rawRegistrationApproval = 0
                    var rawTerms: String? = null
                    var rawPageInfo: String? = null
                    var rawService: String? = null
                    var rawExtraInstructions: String? = null
                    var rawAvatarUri = false
                    while (source.dataPosition() < end) {
                        val header = source.readInt()
                        when (header.toChar()) {
                            '\u0001' -> {
                                rawTerms = JvmClassMappingKt.createString(header, source)
                                continue
                            }
                            '\u0002' -> {
                                rawPageInfo = JvmClassMappingKt.createString(header, source)
                                continue
                            }
                            '\u0003' -> {
                                rawService = JvmClassMappingKt.createString(header, source)
                                continue
                            }
                            '\u0004' -> {
                                rawExtraInstructions = JvmClassMappingKt.createString(header, source)
                                continue
                            }
                            '\u0005' -> {
                                rawAvatarUri = JvmClassMappingKt.readBoolean(header, source)
                                continue
                            }
                            '\u0006' -> {
                                // Field 6, the last id, becomes the first constructor argument.
                                rawRegistrationApproval = JvmClassMappingKt.readInt(header, source)
                                continue
                            }
                        }
                        JvmClassMappingKt.skipUnknownField(header, source)
                    }
                    JvmClassMappingKt.ensureAtEnd(end, source)
                    // Argument order: id 6, then ids 1 to 5.
                    return GetSignInIntentRequest(
                        rawRegistrationApproval,
                        rawTerms,
                        rawPageInfo,
                        rawService,
                        rawExtraInstructions,
                        rawAvatarUri
                    )
                }
            }

            26 -> {
                run {
                    // Seven fields: booleans at ids 1, 4 and 7, strings at 2, 3 and 5, and a
                    // string list at 6.
                    val end = JvmClassMappingKt.validateObjectHeader(source)
                    var rawAddAccountRequested = false
                    var rawPrivacyPolicyUrl: String? = null
                    var rawAllowWebApis: String? = null
                    var rawUseBatFlowForWebAuth = false
                    var rawAddressArrayList: String? = null
                    var rawAccountThumbnailUrl: ArrayList<String>? = null
                    var rawAvatarUrl = false
                    while (source.dataPosition() < end) {
                        val header = source.readInt()
                        when (header.toChar()) {
                            '\u0001' -> {
                                rawAddAccountRequested = JvmClassMappingKt.readBoolean(header, source)
                                continue
                            }
                            '\u0002' -> {
                                rawPrivacyPolicyUrl = JvmClassMappingKt.createString(header, source)
                                continue
                            }
                            '\u0003' -> {
                                rawAllowWebApis = JvmClassMappingKt.createString(header, source)
                                continue
                            }
                            '\u0004' -> {
                                rawUseBatFlowForWebAuth = JvmClassMappingKt.readBoolean(header, source)
                                continue
                            }
                            '\u0005' -> {
                                rawAddressArrayList = JvmClassMappingKt.createString(header, source)
                                continue
                            }
                            '\u0006' -> {
                                rawAccountThumbnailUrl = JvmClassMappingKt.createStringList(header, source)
                                continue
                            }
                            '\u0007' -> {
                                rawAvatarUrl = JvmClassMappingKt.readBoolean(header, source)
                                continue
                            }
                        }
                        JvmClassMappingKt.skipUnknownField(header, source)
                    }
                    JvmClassMappingKt.ensureAtEnd(end, source)
                    // Arguments follow id order 1 to 7.
                    return BeginSignInRequest.GoogleIdTokenRequestOptions(
                        rawAddAccountRequested,
                        rawPrivacyPolicyUrl,
                        rawAllowWebApis,
                        rawUseBatFlowForWebAuth,
                        rawAddressArrayList,
                        rawAccountThumbnailUrl,
                        rawAvatarUrl
                    )
                }
            }

            27 -> {
                run {
                    // A boolean at id 1 and a string at id 2. Any other id is skipped.
                    val end = JvmClassMappingKt.validateObjectHeader(source)
                    var rawAddAccountRequested = false
                    var rawAllowWebApis: String? = null
                    while (source.dataPosition() < end) {
                        val header = source.readInt()
                        when (header.toChar()) {
                            '\u0001' -> {
                                rawAddAccountRequested = JvmClassMappingKt.readBoolean(header, source)
                                continue
                            }
                            '\u0002' -> {
                                rawAllowWebApis = JvmClassMappingKt.createString(header, source)
                                continue
                            }
                        }
                        JvmClassMappingKt.skipUnknownField(header, source)
                    }
                    JvmClassMappingKt.ensureAtEnd(end, source)
                    // Arguments in id order. An empty object gives false and null.
                    return BeginSignInRequest.PasskeyJsonRequestOptions(
                        rawAddAccountRequested, rawAllowWebApis
                    )
                }
            }

            28 -> {
                run {
                    // A boolean at id 1, a byte array at id 2 and a string at id 3.
                    val end = JvmClassMappingKt.validateObjectHeader(source)
                    var rawAddAccountRequested = false
                    var rawPrivacyPolicyUrl: ByteArray? = null
                    var rawAllowWebApis: String? = null
                    while (source.dataPosition() < end) {
                        val header = source.readInt()
                        when (header.toChar()) {
                            '\u0001' -> {
                                rawAddAccountRequested = JvmClassMappingKt.readBoolean(header, source)
                                continue
                            }
                            '\u0002' -> {
                                rawPrivacyPolicyUrl = JvmClassMappingKt.createByteArray(header, source)
                                continue
                            }
                            '\u0003' -> {
                                rawAllowWebApis = JvmClassMappingKt.createString(header, source)
                                continue
                            }
                        }
                        JvmClassMappingKt.skipUnknownField(header, source)
                    }
                    JvmClassMappingKt.ensureAtEnd(end, source)
                    // Arguments in id order 1 to 3.
                    return BeginSignInRequest.PasskeysRequestOptions(
                        rawAddAccountRequested, rawPrivacyPolicyUrl, rawAllowWebApis
                    )
                }
            }

            else -> {}
        }
        // Fallback for any classId outside 0 to 28, for example 29 or -1. It reads one boolean at
        // id 1 into a PasswordRequestOptions, which is the same type newArray's else branch names.
        run {
            val end = JvmClassMappingKt.validateObjectHeader(source)
            var rawAddAccountRequested = false
            while (source.dataPosition() < end) {
                val header = source.readInt()
                when (header.toChar()) {
                    '\u0001' -> {
                        rawAddAccountRequested = JvmClassMappingKt.readBoolean(header, source)
                        continue
                    }
                }
                JvmClassMappingKt.skipUnknownField(header, source)
            }
            // The end check runs here too, so an overread in the fallback layout is treated as it
            // is in the other tagged branches.
            JvmClassMappingKt.ensureAtEnd(end, source)
            return BeginSignInRequest.PasswordRequestOptions(rawAddAccountRequested)
        }
    }

    /**
     * Allocates an array of size nulls, typed to the class createFromParcel builds for the same
     * classId, with the same fallback type for unlisted ids. A new id needs matching entries in
     * both methods. The cast to Array<Any?> succeeds at runtime because JVM arrays are covariant,
     * which is what the unchecked-cast suppression covers. Storing an element of another type into
     * the result would throw ArrayStoreException.
     */
    @Suppress("UNCHECKED_CAST")
    override fun newArray(size: Int): Array<Any?> {
        // Example: classId 15 with size 3 returns an Array<Credential?> holding three nulls. A
        // negative size makes arrayOfNulls throw NegativeArraySizeException.
        return when (classId) {
            0 -> arrayOfNulls<FragmentState>(size)
            1 -> arrayOfNulls<ActivityResult>(size)
            2 -> arrayOfNulls<IntentSenderRequest>(size)
            3 -> arrayOfNulls<BackStackState>(size)
            4 -> arrayOfNulls<FragmentManagerState>(size)
            5 -> arrayOfNulls<ParcelImpl>(size)
            6 -> arrayOfNulls<AccessToken>(size)
            7 -> arrayOfNulls<FacebookRequestError>(size)
            8 -> arrayOfNulls<GraphRequest.ParcelableResourceWithMimeType>(size)
            9 -> arrayOfNulls<Profile>(size)
            10 -> arrayOfNulls<zzo>(size)
            11 -> arrayOfNulls<zzs>(size)
            12 -> arrayOfNulls<zzu>(size)
            13 -> arrayOfNulls<zzw>(size)
            14 -> arrayOfNulls<DeviceMetaData>(size)
            15 -> arrayOfNulls<Credential>(size)
            16 -> arrayOfNulls<CredentialPickerConfig>(size)
            17 -> arrayOfNulls<CredentialRequest>(size)
            18 -> arrayOfNulls<HintRequest>(size)
            19 -> arrayOfNulls<IdToken>(size)
            20 -> arrayOfNulls<AuthorizationRequest>(size)
            21 -> arrayOfNulls<AuthorizationResult>(size)
            22 -> arrayOfNulls<BeginSignInRequest>(size)
            23 -> arrayOfNulls<BeginSignInResult>(size)
            24 -> arrayOfNulls<GetPhoneNumberHintIntentRequest>(size)
            25 -> arrayOfNulls<GetSignInIntentRequest>(size)
            26 -> arrayOfNulls<BeginSignInRequest.GoogleIdTokenRequestOptions>(size)
            27 -> arrayOfNulls<BeginSignInRequest.PasskeyJsonRequestOptions>(size)
            28 -> arrayOfNulls<BeginSignInRequest.PasskeysRequestOptions>(size)
            else -> arrayOfNulls<BeginSignInRequest.PasswordRequestOptions>(size)
        } as Array<Any?>
    }
}
