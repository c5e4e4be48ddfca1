package ru.talneren.superdom.data.http.items;

/**
 * One option of a CheckBox field: its label, its form value and its state.
 */
public class CheckBoxItem {

	public String title;
	public String value;
	public boolean checked;
	public boolean enabled;
	/**
	 * Whether the row shows its divider line; the field clears it on the last row.
	 */
	public boolean drawLine = true;
}
