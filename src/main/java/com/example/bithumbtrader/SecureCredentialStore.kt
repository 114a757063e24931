/*
 * Keeps the exchange API keys and a trading AI token in encrypted shared preferences under an
 * AES-256-GCM master key. Values are trimmed when saved. Reads return an empty string when nothing
 * is stored, and the has-checks treat a blank value as absent.
 */
package com.example.bithumbtrader

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

class SecureCredentialStore(context: Context) {
    private val masterKey = MasterKey.Builder(context)
        .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
        .build()

    private val prefs = EncryptedSharedPreferences.create(
        context,
        "bithumb_secure_credentials",
        masterKey,
        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
    )

    /**
     * Both keys go into one edit, and apply writes them asynchronously.
     */
    fun save(accessKey: String, secretKey: String) {
        prefs.edit()
            .putString("access", accessKey.trim())
            .putString("secret", secretKey.trim())
            .apply()
    }

    fun accessKey(): String = prefs.getString("access", "").orEmpty()
    fun secretKey(): String = prefs.getString("secret", "").orEmpty()
    /**
     * Returns false if either key is blank.
     */
    fun hasKeys(): Boolean = accessKey().isNotBlank() && secretKey().isNotBlank()

    // Trading AI 토큰은 Bithumb API 키와 별도의 키로 암호화 저장합니다.
    fun saveTradingAiToken(token: String) {
        prefs.edit().putString("trading_ai_token", token.trim()).apply()
    }

    fun tradingAiToken(): String = prefs.getString("trading_ai_token", "").orEmpty()
    fun hasTradingAiToken(): Boolean = tradingAiToken().isNotBlank()
    /**
     * Removes the API keys and the token together.
     */
    fun clear() = prefs.edit().clear().apply()
}

/**
 * A 10-character value keeps its first and last three characters around "***". A value of six
 * characters or fewer becomes only "***".
 */
fun maskSecret(value: String): String =
    if (value.length > 6) value.take(3) + "***" + value.takeLast(3) else "***"
