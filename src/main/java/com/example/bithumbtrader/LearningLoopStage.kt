/*
 * Seven learning loop stages; ordinals follow the declared order, collecting first.
 */
package com.example.bithumbtrader

enum class LearningLoopStage {
    COLLECTING,
    TRAINING,
    VALIDATING,
    SHADOW_TESTING,
    PAPER_TESTING,
    STABLE,
    DRIFT_DETECTED,
}
