package ru.talneren.superdom.data.http.items;

/**
 * One option of a Radio field; it has the fields of a CheckBox option.
 */
public class RadioButtonItems extends CheckBoxItem {
}
