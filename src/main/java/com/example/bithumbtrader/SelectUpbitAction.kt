/*
 * Callback that switches the view model's selected exchange to UPBIT when invoked.
 */
package com.example.bithumbtrader

internal class SelectUpbitAction(private val vm: MainViewModel) : () -> Unit {
    override fun invoke() {
        vm.selectExchange(ExchangeId.UPBIT)
    }
}
