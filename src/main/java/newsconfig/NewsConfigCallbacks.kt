package newsconfig

/**
 * What the news screen does when asked from outside: reload the first page.
 */
interface NewsConfigCallbacks {
    fun refreshNews()
}
