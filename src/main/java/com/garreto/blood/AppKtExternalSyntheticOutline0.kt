/*
 * Collects short static helpers that bundle repeated steps: string joins with or without a tr
 * call, StringBuilder appends, JSONObject construction, group end and start calls on a
 * ComposerImpl, and lookups from codes 1 to 6 to names. The JSON helpers that take a result
 * rethrow the exception held in a Result.Failure, so no object is built after a failure. The
 * Composer helpers that call end need a group already open, and the ones that call
 * startReplaceGroup leave a new group open for the caller to end. The suppression at the top lets
 * this code reach ComposerImpl and Result.Failure, which are internal to their libraries.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")

package com.garreto.blood

import android.content.Context

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role

import com.garreto.blood.core.tr

import kotlin.jvm.internal.Intrinsics

import org.json.JSONException
import org.json.JSONObject

// Shared code fragments called from the compose screens.
abstract class `AppKt$$ExternalSyntheticOutline0` {
    companion object {
        // True for the finished states 3, 4 and 6.
        @JvmStatic
        fun _isFinished(state: Int): Boolean {
            // For example, 4 gives true and 5 gives false; zero, negatives and anything above 6
            // also give false.
            return state == 3 || state == 4 || state == 6
        }

        /**
         * Appends the char to the list as a side effect and returns the plain sum, so m('a', list,
         * 2, 3) adds 'a' and returns 5. The sum wraps on overflow: Int.MAX_VALUE plus 1 gives
         * Int.MIN_VALUE.
         */
        @JvmStatic
        fun m(value: Char, list: ArrayList<in Char>, left: Int, right: Int): Int {
            list.add(value)
            return left + right
        }

        /**
         * Joins the first three strings and hands the result to tr, with fourth as tr's first
         * argument. A null part is appended as the text null, so "a", null, "c" gives "anullc".
         */
        @JvmStatic
        fun `m$1`(first: String, second: String?, third: String?, fourth: String?): String {
            return tr(fourth, StringBuilder(first).append(second).append(third).toString())
        }

        /**
         * Maps 1 to 6 to names; 0, 7 and every other value return the four-letter text "null", not
         * a null reference.
         */
        @JvmStatic
        fun stringValueOf(value: Int): String {
            if (value == 1) {
                return "NOT_REQUIRED"
            }
            if (value == 2) {
                return "CONNECTED"
            }
            if (value == 3) {
                return "UNMETERED"
            }
            if (value == 4) {
                return "NOT_ROAMING"
            }
            if (value == 5) {
                return "METERED"
            }
            if (value == 6) {
                return "TEMPORARILY_UNMETERED"
            }
            return "null"
        }

        /**
         * Same shape as stringValueOf with a different name set: 3 gives "SUCCEEDED", and anything
         * outside 1 to 6 gives the text "null".
         */
        @JvmStatic
        fun `stringValueOf$1`(value: Int): String {
            if (value == 1) {
                return "ENQUEUED"
            }
            if (value == 2) {
                return "RUNNING"
            }
            if (value == 3) {
                return "SUCCEEDED"
            }
            if (value == 4) {
                return "FAILED"
            }
            if (value == 5) {
                return "BLOCKED"
            }
            if (value == 6) {
                return "CANCELLED"
            }
            return "null"
        }

        /**
         * Calls end(endFlag) first, so a group must be open. It then returns a modifier filling
         * the given fraction of the width with a test tag; for example, 0.5f and "x" gives half
         * width tagged x.
         */
        @JvmStatic
        fun m(composer: ComposerImpl, endFlag: Boolean, companion: Modifier.Companion, fraction: Float, tag: String): Modifier {
            composer.end(endFlag)
            return companion.fillMaxWidth(fraction).testTag(tag)
        }

        /**
         * Reverses the order of the previous helper: it builds the modifier first, then opens a
         * replace group with groupKey and leaves it open for the caller.
         */
        @JvmStatic
        fun m(companion: Modifier.Companion, fraction: Float, tag: String, composer: ComposerImpl, groupKey: Int): Modifier {
            val testTag = companion.fillMaxWidth(fraction).testTag(tag)
            composer.startReplaceGroup(groupKey)
            return testTag
        }

        /**
         * Joins with + on nullable strings, so a null part becomes "null" in the text given to tr,
         * just as in the StringBuilder versions.
         */
        @JvmStatic
        fun `m$1`(first: String?, second: String?, third: String?, fourth: String?, fifth: String?): String {
            return tr(fifth, first + second + third + fourth)
        }

        /**
         * The tag is the two strings joined, so "row_" and "5" give the test tag row_5.
         */
        @JvmStatic
        fun m(first: String, second: String?, companion: Modifier.Companion): Modifier {
            return companion.testTag(StringBuilder(first).append(second).toString())
        }

        /**
         * Builds the Role from its raw int and then opens a replace group keyed by groupKey; that
         * group stays open after return.
         */
        @JvmStatic
        fun m(roleValue: Int, groupKey: Int, composer: ComposerImpl): Role {
            val role = Role(roleValue)
            composer.startReplaceGroup(groupKey)
            return role
        }

        /**
         * Opens two nested replace groups and reads the value remembered in the inner one during
         * the previous composition. The caller must end both groups, the inner one first.
         */
        @JvmStatic
        fun m_2(outerKey: Int, innerKey: Int, composer: ComposerImpl): Any? {
            composer.startReplaceGroup(outerKey)
            composer.startReplaceGroup(innerKey)
            return composer.rememberedValue()
        }

        /**
         * Ends the current group, computes tr(first, second) between that end and the next start,
         * and returns the text while the new group is still open.
         */
        @JvmStatic
        fun m(groupKey: Int, composer: ComposerImpl, first: String?, second: String?, endFlag: Boolean): String {
            composer.end(endFlag)
            val txt = tr(first, second)
            composer.startReplaceGroup(groupKey)
            return txt
        }

        /**
         * For example, 12 and "px" give "12px", and a null suffix gives "12null".
         */
        @JvmStatic
        fun m(number: Int, suffix: String?): String {
            return number.toString() + suffix
        }

        /**
         * The argument order is swapped: third goes to tr first, and the joined first + second
         * goes second.
         */
        @JvmStatic
        fun m(first: String?, second: String?, third: String?): String {
            return tr(third, first + second)
        }

        @JvmStatic
        fun m(first: String?, second: String?, third: String?, fourth: String?): String {
            // Plain concatenation with no tr call, in which each null part shows as "null".
            return first + second + third + fourth
        }

        @JvmStatic
        fun m(first: String, second: String?, third: String?, fourth: String?, fifth: String?): String {
            return StringBuilder(first).append(second).append(third).append(fourth).append(fifth).toString()
        }

        /**
         * Throws NullPointerException naming paramName when value is null, and otherwise returns a
         * new empty builder; value is not appended to it.
         */
        @JvmStatic
        fun m(value: String?, paramName: String): StringBuilder {
            Intrinsics.checkNotNullParameter(value, paramName)
            return StringBuilder()
        }

        /**
         * Runs the same chain as the five-part String helper above but returns the builder, so the
         * caller can keep appending.
         */
        @JvmStatic
        fun m_3(first: String, second: String?, third: String?, fourth: String?, fifth: String?): StringBuilder {
            return StringBuilder(first).append(second).append(third).append(fourth).append(fifth)
        }

        // Rethrows the stored exception when the result is a failure.
        @JvmStatic
        fun m(result: Any?): JSONObject {
            if (result is Result.Failure) throw result.exception
            // Any other result, including null or a success, yields a new empty object; the value
            // inside the result is not read.
            return JSONObject()
        }

        /**
         * After the failure check, puts one pair into a new object; with a null value,
         * JSONObject.put leaves the key out.
         */
        @JvmStatic
        @Throws(JSONException::class)
        fun m(result: Any?, key: String?, value: String?): JSONObject {
            if (result is Result.Failure) throw result.exception
            return JSONObject().put(key, value)
        }

        /**
         * The expression text is used only in the NullPointerException message that
         * checkNotNullExpressionValue raises if put returns null.
         */
        @JvmStatic
        fun m(result: Any?, key: String?, value: String?, expression: String?): JSONObject {
            if (result is Result.Failure) throw result.exception
            val put = JSONObject().put(key, value)
            Intrinsics.checkNotNullExpressionValue(put, expression)
            return put
        }

        /**
         * Puts the two pairs in order, so if both keys are equal the second value replaces the
         * first.
         */
        @JvmStatic
        fun m(result: Any?, key: String?, value: String?, secondKey: String?, secondValue: String?): JSONObject {
            if (result is Result.Failure) throw result.exception
            return JSONObject().put(key, value).put(secondKey, secondValue)
        }

        /**
         * Does the same as the four-argument version but has no Result check, so it always builds
         * the object.
         */
        @JvmStatic
        fun m_4(key: String?, value: String?, expression: String?): JSONObject {
            val put = JSONObject().put(key, value)
            Intrinsics.checkNotNullExpressionValue(put, expression)
            return put
        }

        /**
         * The number is appended last although it is the first parameter: 7L, "a", "b" appends
         * "ab7".
         */
        @JvmStatic
        fun m(number: Long, first: String?, second: String?, sb: StringBuilder) {
            sb.append(first)
            sb.append(second)
            sb.append(number)
        }

        /**
         * Closes three groups in a row, innermost first, each with its own flag.
         */
        @JvmStatic
        fun m(composer: ComposerImpl, first: Boolean, second: Boolean, third: Boolean) {
            composer.end(first)
            composer.end(second)
            composer.end(third)
        }

        /**
         * A null number is appended as "null"; "id", "=", 3, ";" appends "id=3;".
         */
        @JvmStatic
        fun m(sb: StringBuilder, first: String?, second: String?, number: Int?, third: String?) {
            sb.append(first)
            sb.append(second)
            sb.append(number)
            sb.append(third)
        }

        @JvmStatic
        fun m(sb: StringBuilder, first: String?, second: String?, third: String?, fourth: String?) {
            sb.append(first)
            sb.append(second)
            sb.append(third)
            sb.append(fourth)
        }

        /**
         * The boolean goes between second and third, not at the end: "a", "b", "c", true appends
         * "abtruec".
         */
        @JvmStatic
        fun m(sb: StringBuilder, first: String?, second: String?, third: String?, flag: Boolean) {
            sb.append(first)
            sb.append(second)
            sb.append(flag)
            sb.append(third)
        }

        /**
         * Ends the current group and opens the next one. It then reports whether context is a
         * different instance, compared by identity, from the one recorded for this slot last time.
         */
        @JvmStatic
        fun m(composer: ComposerImpl, endFlag: Boolean, groupKey: Int, context: Context?): Boolean {
            composer.end(endFlag)
            composer.startReplaceGroup(groupKey)
            return composer.changedInstance(context)
        }

        /**
         * Always ends with false, unlike the overloads that take a flag, and then reads the
         * remembered value of the newly opened group.
         */
        @JvmStatic
        fun m(composer: ComposerImpl, groupKey: Int): Any? {
            composer.end(false)
            composer.startReplaceGroup(groupKey)
            return composer.rememberedValue()
        }

        /**
         * Runs the same end and start as above, then reports whether the list differs from the
         * value recorded for this slot in the previous composition.
         */
        @JvmStatic
        fun m(composer: ComposerImpl, groupKey: Int, list: SnapshotStateList<*>?): Boolean {
            composer.end(false)
            composer.startReplaceGroup(groupKey)
            return composer.changed(list)
        }
    }
}
