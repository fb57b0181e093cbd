/*
 * Declares how text is sealed for storage and opened again; both methods pass javax.crypto checked
 * exceptions straight up to the caller.
 */
package com.garreto.blood.shop.offline;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/** Seals text for storage and opens sealed text again. */
public interface OffSealer {
    String seal(String plaintext) throws OffError, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException;
    /**
     * Unlike seal, open may throw InvalidAlgorithmParameterException but not OffError, so callers
     * need different catch clauses for each.
     */
    String open(String stored) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException;
}
