package com.velsazo.mijnstucommapp.models.user

/**
 * The student card and library cards as loaded together; statusCode is the HTTP code of a failed load.
 */
data class Cards(
    var studentCard: StudentCard?,
    var libraryCards: LibraryCards?,
    var statusCode: Int?
)
