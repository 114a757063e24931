/*
 * Chooses between persisted, bundled and OTA models by version number, letting a validated local
 * retrain override every version check.
 */
package com.example.bithumbtrader

object AiModelPrecedencePolicy {
    fun shouldRestorePersisted(source: String, persistedVersion: Int, bundledVersion: Int, localValidated: Boolean): Boolean {
        if (source == "LOCAL_RETRAIN" && localValidated) return true
        // Ties restore: persisted 3 against bundled 3 returns true.
        if (source == "OTA_VALIDATED" || source == "OTA") return persistedVersion >= bundledVersion
        return persistedVersion >= bundledVersion
    }

    fun shouldApplyOta(currentSource: String, otaVersion: Int, currentVersion: Int, localValidated: Boolean): Boolean {
        if (currentSource == "LOCAL_RETRAIN" && localValidated) return false
        // OTA applies only when strictly newer: version 4 over 4 is skipped.
        return otaVersion > currentVersion
    }
}
