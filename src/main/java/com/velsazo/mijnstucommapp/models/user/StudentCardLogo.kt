package com.velsazo.mijnstucommapp.models.user

/**
 * The logo of a study programme on the student card; callers read none of its fields yet.
 */
class StudentCardLogo
