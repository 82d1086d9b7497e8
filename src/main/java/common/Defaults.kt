package common

object Defaults {
    /**
     * The value, or the fallback when it is null.
     */
    @JvmStatic
    fun orDefault(value: String?, fallback: String): String = value ?: fallback
}
