/*
 * Gson model of the library cards response: each card's barcode and borrower id, all nullable.
 */
package com.velsazo.mijnstucommapp.models.user

import com.google.gson.annotations.SerializedName

data class LibraryCards(
    @SerializedName("library_cards") val libraryCards: List<LibraryCard>?
) {
    data class LibraryCard(
        val barcode: Barcode?,
        @SerializedName("borrower_id") val borrowerId: String?
    )
}
