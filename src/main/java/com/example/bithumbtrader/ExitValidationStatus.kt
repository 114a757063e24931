/*
 * Lists exit validation stages, from RESEARCH through paper trading to REJECTED.
 */
package com.example.bithumbtrader

enum class ExitValidationStatus {
    RESEARCH, SHADOW, PAPER_CANDIDATE, PAPER_TESTING, PAPER_CHAMPION, REJECTED
}
