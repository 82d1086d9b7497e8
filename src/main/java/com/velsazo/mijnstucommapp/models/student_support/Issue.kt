package com.velsazo.mijnstucommapp.models.student_support

/**
 * A support issue from GET support/issues; callers read none of its fields yet.
 */
class Issue
