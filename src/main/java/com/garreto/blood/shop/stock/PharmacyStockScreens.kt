package com.garreto.blood.shop.stock

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import kotlinx.coroutines.CoroutineScope

// Forwarding wrappers that pass their arguments on to the lambda bodies and content functions
// declared elsewhere in this package; some of them reorder the arguments on the way.

@Composable
fun stockFlagsCardLambda97Ref(s: String, list: List<Any?>, function: (Any?) -> Unit, i: Int) =
    stockFlagsCardLambda97(list, s, function, i)

fun stockItemFormContentLambda221Lambda212Lambda211Ref(state: MutableState<Any?>, s: String) =
    stockItemFormContentLambda221Lambda212Lambda211(state, s)

fun stockItemFormContentLambda221Lambda195Lambda194Ref(state: MutableState<Any?>, s: String) =
    stockItemFormContentLambda221Lambda195Lambda194(state, s)

@Composable
fun addProductDialogLambda278Ref(set: Set<Any?>, function: () -> Unit, function1: (Any?) -> Unit, function2: () -> Unit, i: Int) =
    addProductDialogLambda278(set, function, function1, function2, i)

fun stockItemsContentLambda79Lambda78Lambda77Ref(state: MutableState<Any?>) =
    stockItemsContentLambda79Lambda78Lambda77(state)

/**
 * The two states keep their order ahead of the item. Both have the same type, so swapping them by
 * mistake would still compile.
 */
fun stockItemsContentLambda76Lambda73Lambda72Ref(state: MutableState<Any?>, state1: MutableState<Any?>, item: StockItem) =
    stockItemsContentLambda76Lambda73Lambda72(state, state1, item)

fun stockItemFormContentLambda221Lambda205Lambda204Ref(state: MutableState<Any?>, s: String) =
    stockItemFormContentLambda221Lambda205Lambda204(state, s)

@Composable
fun addProductContentLambda323Ref(set: Set<Any?>, function: (Any?) -> Unit, function1: () -> Unit, function2: (Any?, Any?) -> Unit, function3: (Any?, Any?) -> Unit, function4: (Any?, Any?) -> Unit, i: Int, i1: Int) =
    addProductContentLambda323(set, function, function1, function2, function3, function4, i, i1)

fun newItemFieldsLambda106Lambda101Lambda100Ref(function: (Any?) -> Unit, input: NewItemInput, s: String) =
    newItemFieldsLambda106Lambda101Lambda100(function, input, s)

fun stockItemFormContentLambda225Lambda224Ref(state: MutableState<Any?>) =
    stockItemFormContentLambda225Lambda224(state)

fun newItemFieldsLambda106Lambda103Lambda102Ref(function: (Any?) -> Unit, input: NewItemInput, s: String) =
    newItemFieldsLambda106Lambda103Lambda102(function, input, s)

fun stockItemFormContentLambda221Lambda191Lambda188Lambda187Ref(state: MutableState<Any?>, s: String) =
    stockItemFormContentLambda221Lambda191Lambda188Lambda187(state, s)

/**
 * Takes the text first but passes it last, so the target receives the callback, then the state,
 * then the text. Any change to either signature has to keep this mapping.
 */
fun monthYearFieldLambda240Lambda239Ref(s: String, function: (Any?) -> Unit, state: MutableState<Any?>) =
    monthYearFieldLambda240Lambda239(function, state, s)

fun stockItemFormContentLambda221Lambda208Lambda207Lambda206Ref(state: MutableState<Any?>, s: String) =
    stockItemFormContentLambda221Lambda208Lambda207Lambda206(state, s)

fun monthYearFieldLambda238Lambda235Lambda234Ref(state: MutableState<Any?>) =
    monthYearFieldLambda238Lambda235Lambda234(state)

fun stockItemsContentLambda76Lambda69Lambda68Ref(state: MutableState<Any?>, context: Context, state1: MutableIntState, item: StockItem) =
    stockItemsContentLambda76Lambda69Lambda68(state, context, state1, item)

/**
 * The result is declared as Any?, so callers see the target's value with no narrower type.
 */
fun stockItemsContentLambda60Lambda59Lambda52Ref(item: StockItem): Any? =
    stockItemsContentLambda60Lambda59Lambda52(item)

@Composable
fun stockItemsContentLambda93Ref(filter: StockFilter, list: List<Any?>, function: (Any?) -> Unit, function1: (Any?, Any?, Any?) -> Unit, list1: List<Any?>, function2: (Any?, Any?) -> Unit, i: Int, i1: Int) =
    stockItemsContentLambda93(filter, list, function, function1, list1, function2, i, i1)

fun stockItemFormContentLambda221Lambda199Lambda198Ref(state: MutableState<Any?>, s: String) =
    stockItemFormContentLambda221Lambda199Lambda198(state, s)

fun stockItemsContentLambda76Lambda67Lambda66Ref(state: MutableState<Any?>) =
    stockItemsContentLambda76Lambda67Lambda66(state)

/**
 * The text and the callback swap places on the way through, so the target gets the callback first.
 */
fun addProductContentLambda322Lambda315Lambda314Lambda313Ref(s: String, function: (Any?) -> Unit) =
    addProductContentLambda322Lambda315Lambda314Lambda313(function, s)

fun stockItemFormContentLambda221Lambda197Lambda196Ref(state: MutableState<Any?>, s: String) =
    stockItemFormContentLambda221Lambda197Lambda196(state, s)

/**
 * Forwards nine arguments in unchanged order. Four of them are MutableState<Any?> and two are
 * (Any?) lambdas of differing arity, so only their position tells them apart.
 */
fun addProductContentLambda322Lambda321Lambda320Ref(scope: CoroutineScope, state: MutableState<Any?>, state1: MutableState<Any?>, function: (Any?, Any?) -> Unit, list: List<Any?>, context: Context, function1: () -> Unit, state2: MutableState<Any?>, state3: MutableState<Any?>) =
    addProductContentLambda322Lambda321Lambda320(scope, state, state1, function, list, context, function1, state2, state3)

/**
 * The two callbacks trade places. The no-argument one, given second here, reaches the target
 * third, and the one-argument one reaches it second. The text and the trailing Int stay where they
 * are.
 */
@Composable
fun monthYearDialogLambda247Ref(s: String, function: () -> Unit, function1: (Any?) -> Unit, i: Int) =
    monthYearDialogLambda247(s, function1, function, i)

fun stockItemRowLambda95Lambda94Ref() =
    stockItemRowLambda95Lambda94()

fun stockItemsContentLambda90Lambda89Ref(state: MutableState<Any?>, state1: MutableState<Any?>, draft: StockDraft) =
    stockItemsContentLambda90Lambda89(state, state1, draft)

fun stockItemFormContentLambda221Lambda193Lambda192Ref(state: MutableState<Any?>, s: String) =
    stockItemFormContentLambda221Lambda193Lambda192(state, s)

fun stockItemFormContentLambda221Lambda216Lambda215Ref(function: (Any?) -> Unit, item: StockItem) =
    stockItemFormContentLambda221Lambda216Lambda215(function, item)

fun stockItemFormContentLambda221Lambda218Lambda217Ref(function: (Any?) -> Unit, item: StockItem) =
    stockItemFormContentLambda221Lambda218Lambda217(function, item)

@Composable
fun stockItemFormLambda108Ref(draft: StockDraft, item: StockItem, function: () -> Unit, function1: (Any?) -> Unit, function2: () -> Unit, function3: (Any?) -> Unit, function4: (Any?) -> Unit, i: Int, i1: Int) =
    stockItemFormLambda108(draft, item, function, function1, function2, function3, function4, i, i1)

@Composable
fun stockItemsDialogLambda0Ref(filter: StockFilter, function: () -> Unit, i: Int) =
    stockItemsDialogLambda0(filter, function, i)

fun newItemFieldsLambda106Lambda105Lambda104Ref(function: (Any?) -> Unit, input: NewItemInput, s: String) =
    newItemFieldsLambda106Lambda105Lambda104(function, input, s)

fun stockItemsContentLambda84Lambda81Lambda80Ref(state: MutableState<Any?>) =
    stockItemsContentLambda84Lambda81Lambda80(state)

/**
 * The int state is listed first here, but the target takes the general state first and the int
 * state second.
 */
fun stockItemsContentLambda65Lambda64Lambda63Ref(state: MutableIntState, state1: MutableState<Any?>) =
    stockItemsContentLambda65Lambda64Lambda63(state1, state)

@Composable
fun newItemFieldsLambda107Ref(input: NewItemInput, function: (Any?) -> Unit, z: Boolean, z1: Boolean, i: Int, i1: Int) =
    newItemFieldsLambda107(input, function, z, z1, i, i1)

fun stockItemFormContentLambda223Lambda222Ref(state: MutableState<Any?>) =
    stockItemFormContentLambda223Lambda222(state)

fun stockItemFormContentLambda221Lambda203Lambda202Ref(state: MutableState<Any?>, s: String) =
    stockItemFormContentLambda221Lambda203Lambda202(state, s)

fun monthYearFieldLambda242Lambda241Ref(state: MutableState<Any?>) =
    monthYearFieldLambda242Lambda241(state)

/**
 * Same swap as the wrapper above: on the target the general state comes first and the int state
 * second.
 */
fun stockItemsContentLambda88Lambda87Ref(state: MutableIntState, state1: MutableState<Any?>) =
    stockItemsContentLambda88Lambda87(state1, state)

fun stockItemFormContentLambda221Lambda186Lambda185Ref(state: MutableState<Any?>, s: String) =
    stockItemFormContentLambda221Lambda186Lambda185(state, s)

fun stockItemsContentLambda84Lambda83Lambda82Ref(state: MutableState<Any?>, context: Context, state1: MutableIntState) =
    stockItemsContentLambda84Lambda83Lambda82(state, context, state1)

fun stockItemsContentLambda76Lambda71Lambda70Ref(state: MutableState<Any?>, context: Context, state1: MutableIntState) =
    stockItemsContentLambda76Lambda71Lambda70(state, context, state1)

/**
 * The modifier and the third string swap places, so the target receives all three strings before
 * the modifier. The two trailing Ints keep their order.
 */
@Composable
fun monthYearFieldLambda243Ref(s: String, function: (Any?) -> Unit, s1: String, modifier: Modifier, s2: String, i: Int, i1: Int) =
    monthYearFieldLambda243(s, function, s1, s2, modifier, i, i1)

@Composable
fun expiryTagLambda99Ref(item: StockItem, i: Int) =
    expiryTagLambda99(item, i)

fun addProductContentLambda322Lambda317Lambda316Ref(state: MutableState<Any?>) =
    addProductContentLambda322Lambda317Lambda316(state)

/**
 * The first Int and the fourth string swap places, so the target gets that string right after the
 * modifier and the Int after it. The last two Ints pass through unchanged.
 */
@Composable
fun numFieldLambda230Ref(s: String, function: (Any?) -> Unit, s1: String, s2: String, modifier: Modifier, i: Int, s3: String, i1: Int, i2: Int) =
    numFieldLambda230(s, function, s1, s2, modifier, s3, i, i1, i2)

@Composable
fun stockAdjustDialogLambda277Ref(item: StockItem, function: () -> Unit, function1: () -> Unit, function2: (Any?, Any?) -> Unit, i: Int, i1: Int) =
    stockAdjustDialogLambda277(item, function, function1, function2, i, i1)

fun monthYearFieldLambda238Lambda237Lambda236Ref(function: (Any?) -> Unit) =
    monthYearFieldLambda238Lambda237Lambda236(function)

fun stockItemFormContentLambda221Lambda210Lambda209Ref(state: MutableState<Any?>, s: String) =
    stockItemFormContentLambda221Lambda210Lambda209(state, s)

fun addProductContentLambda322Lambda310Lambda309Ref(state: MutableState<Any?>, s: String) =
    addProductContentLambda322Lambda310Lambda309(state, s)

fun stockItemsContentLambda65Lambda62Lambda61Ref(state: MutableState<Any?>) =
    stockItemsContentLambda65Lambda62Lambda61(state)

@Composable
fun stockItemFormContentLambda226Ref(draft: StockDraft, item: StockItem, function: () -> Unit, function1: (Any?) -> Unit, function2: () -> Unit, function3: (Any?) -> Unit, function4: (Any?, Any?) -> Unit, function5: (Any?, Any?, Any?) -> Unit, function6: (Any?) -> Unit, i: Int, i1: Int) =
    stockItemFormContentLambda226(draft, item, function, function1, function2, function3, function4, function5, function6, i, i1)

fun stockItemFormContentLambda221Lambda191Lambda190Lambda189Ref(state: MutableState<Any?>, s: String) =
    stockItemFormContentLambda221Lambda191Lambda190Lambda189(state, s)

fun addProductContentLambda322Lambda319Lambda318Ref(state: MutableState<Any?>, s: String) =
    addProductContentLambda322Lambda319Lambda318(state, s)

fun stockAdjustDialogLambda274Lambda273Ref(function: () -> Unit, state: MutableState<Any?>) =
    stockAdjustDialogLambda274Lambda273(function, state)

fun stockItemFormContentLambda221Lambda220Lambda219Ref(state: MutableState<Any?>) =
    stockItemFormContentLambda221Lambda220Lambda219(state)

@Composable
fun stockItemRowLambda96Ref(item: StockItem, z: Boolean, function: (Any?) -> Unit, function1: () -> Unit, function2: () -> Unit, function3: () -> Unit, function4: () -> Unit, i: Int, i1: Int) =
    stockItemRowLambda96(item, z, function, function1, function2, function3, function4, i, i1)

fun stockItemsContentLambda92Lambda91Ref() =
    stockItemsContentLambda92Lambda91()

/**
 * Same shape as the wrapper taking two states and an item above: both states are
 * MutableState<Any?>, so their order is not checked by the compiler.
 */
fun stockItemsContentLambda76Lambda75Lambda74Ref(state: MutableState<Any?>, state1: MutableState<Any?>, item: StockItem) =
    stockItemsContentLambda76Lambda75Lambda74(state, state1, item)

fun stockAdjustDialogLambda276Lambda275Ref(state: MutableState<Any?>) =
    stockAdjustDialogLambda276Lambda275(state)

/**
 * The callback moves from last to first, and the Int and the string keep their relative order
 * behind it.
 */
fun numFieldLambda229Lambda228Ref(i: Int, s: String, function: (Any?) -> Unit) =
    numFieldLambda229Lambda228(function, i, s)

/**
 * Passes all twenty-two arguments through in the same order, with the list scope last. Since most
 * of them share the type MutableState<Any?>, a change to the target's parameter order still
 * compiles here, so it has to be mirrored by hand, position for position.
 */
fun lambdaMade0(list: List<Any?>, list1: List<Any?>, list2: List<Any?>, scope: CoroutineScope, function: (Any?, Any?) -> Unit, scheme: ColorScheme, state: MutableState<Any?>, state1: MutableState<Any?>, state2: MutableState<Any?>, state3: MutableState<Any?>, state4: MutableState<Any?>, state5: MutableState<Any?>, state6: MutableState<Any?>, state7: MutableIntState, function1: (Any?, Any?, Any?) -> Unit, state8: MutableState<Any?>, state9: MutableState<Any?>, state10: MutableState<Any?>, state11: MutableState<Any?>, state12: MutableState<Any?>, state13: MutableState<Any?>, scope1: LazyListScope) =
    stockItemsContentLambda60Lambda59(list, list1, list2, scope, function, scheme, state, state1, state2, state3, state4, state5, state6, state7, function1, state8, state9, state10, state11, state12, state13, scope1)
