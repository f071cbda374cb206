package app.callbacks

object Texts {
    @JvmStatic
    fun concat(text: String, value: Any?): String = text + value

    @JvmStatic
    fun enclose(prefix: String, text: String, suffix: String): String = prefix + text + suffix
}
