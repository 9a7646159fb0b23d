package app.viewmodel

import kotlin.reflect.KClass

/**
 * @return "${packageName}.${className}"
 */
fun <T : Any> KClass<T>.getClassName(): String? = this.qualifiedName
