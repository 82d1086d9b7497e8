package com.velsazo.mijnstucommapp.models.studyprogress

/**
 * type "percentage" means the tests' results are percentages.
 */
data class Course(
    val name: String?,
    val type: String?,
    val tests: List<Test>?
) {
    data class Test(
        val name: String?,
        val result: String?
    )
}
