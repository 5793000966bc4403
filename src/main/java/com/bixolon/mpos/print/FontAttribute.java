/*
 * A holder of text attributes with defaults: font type 0, size 0, no bold, underline 0, no
 * reverse, the default alignment constant and code page CP437. The setters store values unchecked.
 */
package com.bixolon.mpos.print;

import com.bixolon.BixolonConst;

/**
 * The text attributes that MPosControllerPrinter.printText sends before the text: font type,
 * size (BixolonConst's MPOS_FONT_SIZE_WIDTH_* + MPOS_FONT_SIZE_HEIGHT_*), bold, underline,
 * reverse, alignment (-1 keeps the printer's) and the code page the text is encoded in.
 */
public class FontAttribute {
	private int fontType = 0;
	private int fontSize = 0;
	private boolean bold = false;
	private int underline = 0;
	private boolean reverse = false;
	private int alignment = BixolonConst.MPOS_ALIGNMENT_DEFAULT;
	private int encoding = BixolonConst.MPOS_CODEPAGE_CP437;

	public int getFontType() {
		return fontType;
	}

	public void setFontType(int fontType) {
		this.fontType = fontType;
	}

	public int getFontSize() {
		return fontSize;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	public boolean isBold() {
		return bold;
	}

	public void setBold(boolean bold) {
		this.bold = bold;
	}

	public int getUnderline() {
		return underline;
	}

	public void setUnderline(int underline) {
		this.underline = underline;
	}

	public boolean isReverse() {
		return reverse;
	}

	public void setReverse(boolean reverse) {
		this.reverse = reverse;
	}

	public int getAlignment() {
		return alignment;
	}

	public void setAlignment(int alignment) {
		this.alignment = alignment;
	}

	public int getEncoding() {
		return encoding;
	}

	/**
	 * Sets the code page the text is encoded in; getEncoding reads it back.
	 */
	public void setTextEncoding(int encoding) {
		this.encoding = encoding;
	}
}
