package com.garreto.blood.chat

import androidx.compose.runtime.MutableState

/**
 * One-argument callbacks of the chat screens that each capture a single state: [classId] picks the
 * callback and [state] is the state handed to it together with the new value.
 */
class ChatComposerLambda2(
  private val classId: Int,
  private val state: MutableState<*>,
) : (Any?) -> Any? {
  /**
   * The state cast is unchecked, so a state of the wrong type fails only when read or written. The
   * value cast is checked and throws right away.
   */
  @Suppress("UNCHECKED_CAST")
  override fun invoke(value: Any?): Any? =
    when (classId) {
      0 -> onComposerTextChange(state as MutableState<String>, value as String)
      1 -> onReportTextChange(state as MutableState<String>, value as String)
      2 -> onChatScreenToggle(state as MutableState<Boolean>, value as Boolean)
      else -> onChatScreenTextChange(state as MutableState<String>, value as String)
    }
}
