/*
 * Supplies ViewModels to ViewModelProvider: the Class overloads fall back to the interface
 * defaults, and the KClass overload delegates to ViewModelCreator.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.reflect.KClass

object ViewModelFactory : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return super.create(modelClass)
    }

    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        return super.create(modelClass, extras)
    }

    override fun <T : ViewModel> create(
        modelClass: KClass<T>,
        extras: CreationExtras,
    ): T {
        // extras are not passed on; only the Java class reaches ViewModelCreator.
        return ViewModelCreator.create(modelClass.java)
    }
}
