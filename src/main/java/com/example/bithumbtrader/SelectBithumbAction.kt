/*
 * Callback that switches the view model's selected exchange to BITHUMB when invoked.
 */
package com.example.bithumbtrader

internal class SelectBithumbAction(private val vm: MainViewModel) : () -> Unit {
    override fun invoke() {
        vm.selectExchange(ExchangeId.BITHUMB)
    }
}
