/*
 * Private shortcut that hands the b64 string straight to PhotoOrderRules.decode.
 */
package com.garreto.blood.rx

private fun decodePhotoImage(b64: String) = PhotoOrderRules.decode(b64)
