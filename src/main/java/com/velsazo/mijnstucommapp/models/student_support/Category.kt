package com.velsazo.mijnstucommapp.models.student_support

/**
 * A support issue category from GET support/categories; callers read none of its fields yet.
 */
class Category
