package com.velsazo.mijnstucommapp.config

/**
 * The "feedback" module (surveys).
 */
class ConfigProviderSurvey(conf: ConfigHandler? = null) : BaseConfigProvider(conf) {

    override fun moduleName(): String = "feedback"

    /**
     * User visibilities that may see surveys (comma-separated setting "visibility"); empty means
     * everybody.
     */
    val visibilityForFeedbackModule: List<String>
        get() = getStringWithVisibilityCheck("visibility").split(",").map { it.trim() }.filter { it.isNotEmpty() }

    fun shouldUseStudentNumberAsUserId(): Boolean = getBooleanWithVisibilityCheck("use_student_number_as_user_id")

    fun shouldAddUserIdInRequest(): Boolean = getBooleanWithVisibilityCheck("add_user_id_in_request")
}
