package com.velsazo.mijnstucommapp.models.utils;

/**
 * The barcode formats a card's barcode type can name; the format value is the type string.
 */
public enum BarCodeType {
	CODE_39("CODE_39"),
	CODE_93("CODE_93"),
	CODABAR("CODABAR"),
	ITF("ITF"),
	QR_CODE("QR_CODE"),
	PDF417("PDF_417"),
	RSS14("RSS_14"),
	RSS_EXPANDED("RSS_EXPANDED"),
	UPC_A("UPC_A"),
	UPC_E("UPC_E"),
	UPC_EAN_EXTENSION("UPC_EAN_EXTENSION");

	private final String formatValue;

	BarCodeType(String formatValue) {
		this.formatValue = formatValue;
	}

	public String getFormatValue() {
		return formatValue;
	}
}
