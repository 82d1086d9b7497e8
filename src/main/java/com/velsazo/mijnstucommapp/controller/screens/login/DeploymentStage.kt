package com.velsazo.mijnstucommapp.controller.screens.login

/**
 * Enum representing deployment stages with associated string values.
 *
 * @property value The string value representing the deployment stage.
 */
enum class DeploymentStage(private val value: String) {

    /**
     * Test deployment stage.
     */
    TEST("test"),

    /**
     * Acceptance deployment stage.
     */
    ACCEPTANCE("acceptatie"),

    /**
     * Production deployment stage.
     */
    PRODUCTION("productie");

    companion object {
        /**
         * Retrieves a list of all deployment stage values.
         *
         * @return A list of strings representing all deployment stage values.
         */
        @JvmStatic
        fun getAllValues(): List<String> {
            // Returns the string values in declaration order (test, acceptatie, productie), not
            // the enum names.
            return values().map { it.value }
        }
    }
}
