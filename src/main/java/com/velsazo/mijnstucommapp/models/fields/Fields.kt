/*
 * Form field kinds, by which ValidField chooses its format check.
 */
package com.velsazo.mijnstucommapp.models.fields

enum class Fields {
    NAME,
    FIRST_NAME,
    LAST_NAME,
    EMAIL,
    PHONE_NUMBER,
    EDUCATION,
    ORGANIZATION,
    JOB_TITLE,
    HOBBIES,
    COMMENTS
}
