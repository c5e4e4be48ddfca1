package ru.talneren.superdom.core.base;

import android.view.View;

/**
 * A field of a service form: its view, its form id and its value.
 */
public abstract class BaseServiceView {

	protected String title;

	public abstract View getView();

	public abstract void setVisible();

	public abstract void setHidden();

	public abstract void globalScrollViewTouched();

	public abstract String getId();

	public abstract String getValue();

	public abstract void setOnItemValueChanged(OnItemValueChanged onItemValueChanged);

	public interface OnItemValueChanged {
		void setOnItemValueChanged(String id, String value);
	}
}
