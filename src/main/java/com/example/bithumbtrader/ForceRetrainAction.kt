/*
 * Wraps the view model's forced local retrain as a no-argument callback.
 */
package com.example.bithumbtrader

class ForceRetrainAction(private val vm: MainViewModel) : () -> Unit {
    override fun invoke() {
        vm.forceLocalRetrain()
    }
}
