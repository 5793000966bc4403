/*
 * Looks up a label printer model's print figures in a fixed table. GetDeviceInfo must run first:
 * it picks a row and keeps it in the instance for the four getters. Until a lookup succeeds, every
 * getter returns 0.
 */
package com.bixolon.commonlib.deviceinfo;

/**
 * The label printers' figures: one row per model family that MPosControllerLabelPrinter opens,
 * with its resolution (dpi), print width in dots and lowest and highest speed setting.
 * GetDeviceInfo finds the row of the family a model name belongs to (the name contains it, as
 * the controller's own model check matches) and the getters give its figures.
 */
public class XDeviceInfo {
	/**
	 * Rows are searched in order and the first match wins, so a family whose text lies inside
	 * another family's text has to come after that family.
	 */
	private static final Object[][] TABLE = {
		// family, dpi, width, min speed, max speed
		{ "XT5-", 203, 832, 2, 8 },
		{ "XT5a-", 203, 832, 2, 8 },
		{ "XT6-", 203, 1344, 2, 8 },
		{ "XD5-", 203, 832, 2, 7 },
		{ "XL5-", 203, 832, 2, 7 },
		{ "XD3-", 203, 448, 2, 6 },
		{ "XM7", 203, 832, 2, 6 },
		{ "XM5", 203, 576, 2, 6 },
		{ "SLP-", 203, 832, 2, 6 },
		{ "SPP-", 203, 576, 1, 4 },
		{ "SRP-E770", 203, 832, 2, 6 },
		{ "SRP-S", 203, 576, 2, 6 },
		{ "XT3-", 203, 832, 2, 8 },
		{ "XQ-84", 203, 832, 2, 6 },
		{ "BD5-", 203, 832, 2, 7 },
		{ "BT3-", 203, 832, 2, 6 },
		{ "BT5-", 203, 832, 2, 8 },
		{ "XD7-", 203, 832, 2, 7 },
	};

	private Object[] row;

	/** Selects the row of modelName's family; false when no family matches. option is unused. */
	public boolean GetDeviceInfo(String modelName, int option) {
		// Clearing first means a failed lookup also drops the previous row, so the getters return
		// 0 rather than stale figures.
		row = null;
		for (Object[] r : TABLE) {
			// The match is by containment, not prefix, so the family text can sit anywhere in the
			// name. A null model name matches nothing and returns false.
			if (modelName != null && modelName.contains((String) r[0])) {
				row = r;
				return true;
			}
		}
		return false;
	}

	public int GetDPI() {
		// The unboxing cast relies on columns 1 to 4 holding Integer values.
		return row == null ? 0 : (Integer) row[1];
	}

	public int GetMaxWidth() {
		return row == null ? 0 : (Integer) row[2];
	}

	public int GetMinSpeed() {
		return row == null ? 0 : (Integer) row[3];
	}

	public int GetMaxSpeed() {
		return row == null ? 0 : (Integer) row[4];
	}
}
