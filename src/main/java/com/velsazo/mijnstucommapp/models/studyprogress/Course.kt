package com.velsazo.mijnstucommapp.models.studyprogress

/**
 * type "percentage" means the tests' results are percentages.
 */
data class Course(
    val type: String?,
    val tests: List<Test>?
) {
    data class Test(
        val result: String?
    )
}
