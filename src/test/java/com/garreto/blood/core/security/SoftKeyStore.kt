/*
 * Registers a java.security provider under the name "AndroidKeyStore" that serves a KeyStore of
 * that type and an AES KeyGenerator. Gen builds a random key from the KeyGenParameterSpec given to
 * init and files it in the shared keys map under the spec's alias, while Store reads, lists and
 * deletes entries from that same map. Code that generates a key through KeyGenerator and later
 * loads it from the KeyStore by alias therefore finds it within one process; load and store do
 * nothing, so no key outlives the JVM.
 */
package com.garreto.blood.core.security

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

/**
 * Robolectric has no Android Keystore: this test-only provider named "AndroidKeyStore" makes AES
 * keys in software and keeps them in memory, so KeystoreBox runs its real code in tests.
 */
object SoftKeyStore {
    /**
     * A single map behind every Store and Gen instance, so keys stay across tests in one JVM until
     * engineDeleteEntry removes them.
     */
    private val keys = ConcurrentHashMap<String, SecretKey>()

    fun install() {
        // Adds the provider only when no provider of that name is registered, so calling install
        // from each test's @Before does not stack providers.
        if (Security.getProvider("AndroidKeyStore") == null) Security.addProvider(Soft())
    }

    class Soft : Provider("AndroidKeyStore", "1.0", "software keys for tests") {
        init {
            put("KeyStore.AndroidKeyStore", Store::class.java.name)
            put("KeyGenerator.AES", Gen::class.java.name)
        }
    }

    class Store : KeyStoreSpi() {
        override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]
        override fun engineContainsAlias(alias: String) = keys.containsKey(alias)
        override fun engineDeleteEntry(alias: String) { keys.remove(alias) }
        override fun engineAliases(): Enumeration<String> = Collections.enumeration(keys.keys)
        override fun engineSize() = keys.size
        override fun engineIsKeyEntry(alias: String) = keys.containsKey(alias)
        override fun engineLoad(stream: InputStream?, password: CharArray?) {}
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
        override fun engineGetCertificate(alias: String): Certificate? = null
        override fun engineGetCreationDate(alias: String): Date? = null
        /**
         * Imported keys are refused, so keys enter the map only through Gen.engineGenerateKey.
         */
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<Certificate>?) =
            throw UnsupportedOperationException()
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<Certificate>?) =
            throw UnsupportedOperationException()
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) = throw UnsupportedOperationException()
        override fun engineIsCertificateEntry(alias: String) = false
        override fun engineGetCertificateAlias(cert: Certificate): String? = null
        override fun engineStore(stream: OutputStream?, password: CharArray?) {}
    }

    class Gen : KeyGeneratorSpi() {
        private var spec: KeyGenParameterSpec? = null
        override fun engineInit(random: SecureRandom?) {}
        override fun engineInit(params: AlgorithmParameterSpec?, random: SecureRandom?) {
            // Expects a KeyGenParameterSpec; its alias and keySize are all that engineGenerateKey
            // reads.
            spec = params as KeyGenParameterSpec
        }
        override fun engineInit(keysize: Int, random: SecureRandom?) {}
        override fun engineGenerateKey(): SecretKey {
            // The spec-taking init must come first: the other init forms leave spec null, and the
            // !! then throws.
            val s = spec!!
            // keySize is in bits, so a 256-bit spec gives a 32-byte key.
            val key = SecretKeySpec(ByteArray(s.keySize / 8).also { SecureRandom().nextBytes(it) }, "AES")
            // Generating again under the same alias replaces the earlier key.
            keys[s.keystoreAlias] = key
            return key
        }
    }
}
