package files

/** File-name helpers: the name without its extension, and the extension without the dot. */
object FileExtensions {
    @JvmStatic
    fun getBaseName(name: String): String = name.substringBeforeLast('.')

    @JvmStatic
    fun getExtension(name: String): String = if (name.contains('.')) name.substringAfterLast('.') else ""
}
