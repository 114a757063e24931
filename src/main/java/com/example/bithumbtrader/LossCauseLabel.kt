/*
 * Labels a loss-cause bucket as its cause name and won-formatted KRW amount.
 */
package com.example.bithumbtrader

internal object LossCauseLabel : (LossCauseBucket) -> CharSequence {
    override fun invoke(it: LossCauseBucket) = "${it.cause.name} ${won(it.krw)}"
}
