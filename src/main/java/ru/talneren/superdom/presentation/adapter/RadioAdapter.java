package ru.talneren.superdom.presentation.adapter;

import java.util.ArrayList;

import ru.talneren.superdom.R;
import ru.talneren.superdom.data.http.items.RadioButtonItems;

/**
 * The rows of a Radio field: CheckBoxAdapter's rows with radio buttons, whose taps hand on the
 * position alone.
 */
public class RadioAdapter extends CheckBoxAdapter {

    public RadioAdapter(ArrayList<RadioButtonItems> items) {
        super(items, R.layout.item_radio);
    }

    public void setOnRecyclerViewClickListener(OnRadioClickListener onRadioClickListener) {
        setOnRecyclerViewClickListener((position, value) -> onRadioClickListener.onClick(position));
    }

    public interface OnRadioClickListener {
        void onClick(int position);
    }
}
