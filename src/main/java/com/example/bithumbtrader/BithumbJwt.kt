/*
 * Builds signed bearer tokens in JWT form, using HMAC-SHA256 with the secret key. The payload
 * holds the access key, a random nonce and a timestamp. When any params are non-null, it also
 * holds the SHA-512 hex of their query string. Callers must pass params in the same order and with
 * the same values as the request, because the hash covers the joined string exactly.
 */
package com.example.bithumbtrader

import java.security.MessageDigest
import java.util.Base64
import java.util.UUID
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

class BithumbJwt(private val accessKey: String, private val secretKey: String) {
    /**
     * Values are neither sorted nor URL-encoded: [("a", 1), ("b", null)] gives "a=1".
     */
    fun queryString(params: List<Pair<String, Any?>>): String = params.filter { it.second != null }.joinToString("&") { (k, v) -> "$k=$v" }
    /**
     * Each byte becomes two lowercase hex digits, so the result is always 128 characters.
     */
    fun sha512Hex(data: String): String = MessageDigest.getInstance("SHA-512").digest(data.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }

    fun token(params: List<Pair<String, Any?>> = emptyList(), nonce: String = UUID.randomUUID().toString(), timestamp: Long = System.currentTimeMillis()): String {
        val header = json(mapOf("alg" to "HS256", "typ" to "JWT"))
        val payload = linkedMapOf<String, Any>("access_key" to accessKey, "nonce" to nonce, "timestamp" to timestamp)
        val q = queryString(params)
        // With no non-null params, the payload keeps only its three base fields.
        if (q.isNotEmpty()) {
            payload["query_hash"] = sha512Hex(q)
            payload["query_hash_alg"] = "SHA512"
        }
        val signingInput = "${base64Url(header)}.${base64Url(json(payload))}"
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(secretKey.toByteArray(Charsets.UTF_8), "HmacSHA256"))
        val sig = Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(signingInput.toByteArray(Charsets.UTF_8)))
        // The returned string already includes the "Bearer " scheme prefix.
        return "Bearer $signingInput.$sig"
    }
    private fun base64Url(s: String) = Base64.getUrlEncoder().withoutPadding().encodeToString(s.toByteArray(Charsets.UTF_8))
    /**
     * Numbers are written unquoted, and every other value is quoted with its inner double quotes
     * escaped.
     */
    private fun json(map: Map<String, Any>) = map.entries.joinToString(prefix = "{", postfix = "}") { (k,v) -> "\"$k\":${if (v is Number) v else "\"${v.toString().replace("\"", "\\\"")}\""}" }
}
