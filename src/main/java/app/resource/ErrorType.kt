package app.resource

/**
 * The stage of a [Resource]: LOADING while the call runs, RESPONSE when its result arrives and IDLE once the load
 * has completed.
 */
enum class ErrorType {
    LOADING, RESPONSE, IDLE
}
