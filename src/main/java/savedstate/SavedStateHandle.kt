/*
 * Keeps keyed values in a map and mirrors each write made through set into any flow registered for
 * that key. saveState, reached through savedStateProvider, first writes back the current value of
 * every observed flow and every provider. It then packs all entries into a Bundle via c_2.a.
 */
package savedstate

import android.os.Bundle
import kotlinx.coroutines.flow.MutableStateFlow
import u0.f_2
import u0.j_2
import app.compat.c_2

class SavedStateHandle(initialState: Map<String, Any?> = emptyMap()) {
    
    private val values = initialState.toMutableMap()

    private val savedStateProviders = mutableMapOf<String, f_2.b_2>()
    
    private val keyFlows = mutableMapOf<String, MutableStateFlow<Any?>>()
    
    private val observedKeyFlows = mutableMapOf<String, MutableStateFlow<Any?>>()
    

    private fun saveState(): Bundle {
        // iterate over copies of the maps
        val keySet = observedKeyFlows.toMap()
        keySet.forEach { (key, flow) ->
            set(key, flow.value)
        }
        // Providers are read after the flows, so for a key present in both, the provider's value
        // is the one saved.
        val keySet2 = savedStateProviders.toMap()
        keySet2.forEach { (key, provider) ->
            set(key, provider.a())
        }
        val bundle = c_2.a(
            *values.map { (key, value) -> key to (value) }.toTypedArray()
        )
        j_2.a(bundle)
        return bundle
    }
    
    public val savedStateProvider: f_2.b_2 = f_2.b_2 { saveState() }
    

    public fun set(key: String, value: Any?) {
        this.values += key to value
        keyFlows[key]?.value = value
        observedKeyFlows[key]?.value = value
    }
}
