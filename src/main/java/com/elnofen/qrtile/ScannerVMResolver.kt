/*
 * Resolves ScannerVM through Koin against the activity's ViewModelStore, so repeated calls reuse
 * the stored instance. The qualifier, extras and parameter producers supplied at construction are
 * forwarded on each call.
 */
package com.elnofen.qrtile

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.viewmodel.resolveViewModel

class ScannerVMResolver(
    val activity: ComponentActivity,
    val qualifier: Qualifier?,
    val extrasProducer: (() -> CreationExtras)?,
    val parameters: (() -> ParametersHolder)?
) : () -> ScannerVM {
    override fun invoke(): ScannerVM = resolveViewModel(
        vmClass = ScannerVM::class,
        viewModelStore = activity.viewModelStore,
        extras = extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras,
        qualifier = qualifier,
        scope = activity.getKoinScope(),
        parameters = parameters
    )
}
