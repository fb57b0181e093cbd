/*
 * Supplies the user-facing texts for a conversation that can no longer take new messages. Each
 * function passes an English text and an escaped alternative to tr, and of maps a ChatFailure to
 * the matching explanation.
 */
package com.garreto.blood.chat

import com.garreto.blood.core.tr

object ChatClosed {
  fun title(): String {
      return tr("This conversation is closed",
          "\u098F\u0987 \u0995\u09A5\u09CB\u09AA\u0995\u09A5\u09A8 \u09AC\u09A8\u09CD\u09A7 \u09B9\u09AF\u09BC\u09C7 \u0997\u09C7\u099B\u09C7")
  }


  /**
   * CLOSED gives the ended text and BLOCKED gives the blocked text, while any other value falls to
   * the else branch and gets notAllowed; for example, a CLOSED failure yields the
   * read-but-not-reply text that mentions deletion after 90 days.
   */
  fun of(f: ChatFailure): String {
    return  when (f) {
        ChatFailure.CLOSED -> ended()
        ChatFailure.BLOCKED -> blocked()
    else -> notAllowed()
    }
  }

  fun notAllowed(): String {
      return tr("You can't message this person in the app now. You can still read the conversation.",
            "\u098F\u0996\u09A8 \u0985\u09CD\u09AF\u09BE\u09AA\u09C7 \u098F\u0981\u0995\u09C7 \u09AE\u09C7\u09B8\u09C7\u099C \u0995\u09B0\u09BE \u09AF\u09BE\u09AF\u09BC \u09A8\u09BE \u2014 \u0995\u09A5\u09CB\u09AA\u0995\u09A5\u09A8 \u09B6\u09C1\u09A7\u09C1 \u09AA\u09A1\u09BC\u09BE \u09AF\u09BE\u09AF\u09BC\u0964")
  }

  /**
   * The 90-day deletion is only stated in this text, and nothing here enforces it.
   */
  fun ended(): String {
    return tr("You can read it but not reply. It is deleted 90 days later, photos included.",
            "\u09AA\u09A1\u09BC\u09BE \u09AF\u09BE\u09AC\u09C7, \u0989\u09A4\u09CD\u09A4\u09B0 \u09A6\u09C7\u0993\u09AF\u09BC\u09BE \u09AF\u09BE\u09AC\u09C7 \u09A8\u09BE\u0964 \u09EF\u09E6 \u09A6\u09BF\u09A8 \u09AA\u09B0\u09C7 \u099B\u09AC\u09BF\u09B8\u09B9 \u09AE\u09C1\u099B\u09C7 \u09AF\u09BE\u09AC\u09C7\u0964")
  }

  fun blocked(): String {
      return tr("You stopped contact with this person. You can allow it again in settings.",
            "\u0986\u09AA\u09A8\u09BF \u098F\u0987 \u09AE\u09BE\u09A8\u09C1\u09B7\u09C7\u09B0 \u09B8\u09BE\u09A5\u09C7 \u09AF\u09CB\u0997\u09BE\u09AF\u09CB\u0997 \u09AC\u09A8\u09CD\u09A7 \u0995\u09B0\u09C7\u099B\u09C7\u09A8\u0964 \u09B8\u09C7\u099F\u09BF\u0982\u09B8 \u09A5\u09C7\u0995\u09C7 \u0986\u09AC\u09BE\u09B0 \u099A\u09BE\u09B2\u09C1 \u0995\u09B0\u09BE \u09AF\u09BE\u09AF\u09BC\u0964")
  }
}
