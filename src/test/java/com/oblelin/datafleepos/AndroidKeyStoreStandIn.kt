/*
 * Host stand-in for the device's key store (tests only): a JCA provider named "AndroidKeyStore",
 * which Robolectric does not have. It serves what app/database/DatabaseKeyManager calls:
 * KeyStore.getInstance("AndroidKeyStore") and KeyGenerator.getInstance("AES", "AndroidKeyStore")
 * initialised with a KeyGenParameterSpec. Generated keys are plain AES keys, kept in memory under
 * their alias for the life of the JVM; the app's AES/GCM Cipher runs on the JVM's own provider.
 * Install it before starting MainActivity: AndroidKeyStoreStandIn.install().
 */
package com.oblelin.datafleepos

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

class AndroidKeyStoreStandIn private constructor() : Provider("AndroidKeyStore", "1.0", "in-memory stand-in for the Android key store") {
    private val held = ConcurrentHashMap<String, SecretKey>()

    init {
        putService(Served("KeyStore", "AndroidKeyStore") { Store() })
        putService(Served("KeyGenerator", "AES") { AesGenerator() })
    }

    private inner class Served(type: String, algorithm: String, private val create: () -> Any) :
        Provider.Service(this@AndroidKeyStoreStandIn, type, algorithm, AndroidKeyStoreStandIn::class.java.name, null, null) {
        override fun newInstance(constructorParameter: Any?): Any = create()
    }

    private inner class Store : KeyStoreSpi() {
        override fun engineLoad(stream: InputStream?, password: CharArray?) {}
        override fun engineStore(stream: OutputStream?, password: CharArray?) { throw UnsupportedOperationException("the device key store is not saved") }
        override fun engineGetKey(alias: String, password: CharArray?): Key? = held[alias]
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) {
            held[alias] = key as SecretKey
        }
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) { throw UnsupportedOperationException() }
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) { throw UnsupportedOperationException() }
        override fun engineDeleteEntry(alias: String) { held.remove(alias) }
        override fun engineAliases(): Enumeration<String> = Collections.enumeration(held.keys.toList())
        override fun engineContainsAlias(alias: String) = held.containsKey(alias)
        override fun engineSize() = held.size
        override fun engineIsKeyEntry(alias: String) = held.containsKey(alias)
        override fun engineIsCertificateEntry(alias: String) = false
        override fun engineGetCertificate(alias: String): Certificate? = null
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
        override fun engineGetCertificateAlias(cert: Certificate): String? = null
        override fun engineGetCreationDate(alias: String): Date? = null
    }

    /** Takes the alias and size from the KeyGenParameterSpec (read by name: the SDK classes are the sandbox's). */
    private inner class AesGenerator : KeyGeneratorSpi() {
        private var alias: String? = null
        private var bits = 256
        private var random = SecureRandom()

        override fun engineInit(params: AlgorithmParameterSpec, random: SecureRandom?) {
            alias = params.javaClass.getMethod("getKeystoreAlias").invoke(params) as String
            bits = (params.javaClass.getMethod("getKeySize").invoke(params) as Int).takeIf { it > 0 } ?: 256
            random?.let { this.random = it }
        }
        override fun engineInit(random: SecureRandom?) { throw IllegalStateException("a KeyGenParameterSpec is required") }
        override fun engineInit(keysize: Int, random: SecureRandom?) { throw IllegalStateException("a KeyGenParameterSpec is required") }
        override fun engineGenerateKey(): SecretKey {
            val name = alias ?: throw IllegalStateException("not initialised with a KeyGenParameterSpec")
            return SecretKeySpec(ByteArray(bits / 8).also { random.nextBytes(it) }, "AES").also { held[name] = it }
        }
    }

    companion object {
        /** Registers the provider once for the JVM; later calls keep the first one and its keys. */
        @Synchronized
        fun install() {
            if (Security.getProvider("AndroidKeyStore") == null) Security.addProvider(AndroidKeyStoreStandIn())
        }
    }
}
