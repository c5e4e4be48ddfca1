/*
 * Builds a titled single-choice list of RadioButtonItems and keeps the selected item's value.
 * initialize sets the starting value from the first item already checked, or "" if none, and wires
 * the adapter so a tap moves the check mark. After each accepted tap the id and value go to
 * onItemValueChanged at once, and onValueChangedListener is called 200 ms later.
 */
package ru.talneren.superdom.presentation.widget.service;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.talneren.superdom.R;
import ru.talneren.superdom.core.base.BaseServiceView;
import ru.talneren.superdom.data.http.items.RadioButtonItems;
import ru.talneren.superdom.presentation.adapter.RadioAdapter;

public class Radio extends BaseServiceView {

    OnItemValueChanged onItemValueChanged;
    String id;
    private String value = "";

    Context mContext;
    View view;

    public Radio(Context context) {
        this.mContext = context;
    }

    /**
     * The list must not be empty, because its last item is read to switch off the divider; unlike
     * CheckBox, this does not set the inherited title field.
     */
    public BaseServiceView initialize(ArrayList<RadioButtonItems> arrayList, String model_name, boolean enabled, String id) {
        this.id = id;
        this.view = LayoutInflater.from(mContext).inflate(R.layout.model_radio,null);
        ((TextView)view.findViewById(R.id.title)).setText(model_name);
        arrayList.get(arrayList.size() - 1).drawLine = false;
        for(RadioButtonItems item : arrayList) {
            item.enabled = enabled;
        }
        for(int i = 0; i < arrayList.size(); i++) {
            if(arrayList.get(i).checked) {
                value = arrayList.get(i).value;
                break;
            }
        }

        RecyclerView recyclerView = (RecyclerView)view.findViewById(R.id.recyclerView);
        RadioAdapter adapter = new RadioAdapter(arrayList);
        recyclerView.hasFixedSize();
        recyclerView.setLayoutManager(new LinearLayoutManager(this.mContext));
        recyclerView.setAdapter(adapter);
        // Taps are dropped entirely when the widget was built disabled.
        adapter.setOnRecyclerViewClickListener(p -> {
            if(!enabled) {
                return;
            }
            // c ends as the last checked index, or -1 if none; example: c = 2 and a tap on 0
            // checks item 0, clears item 2 and redraws both rows, while tapping the checked row
            // leaves it checked, so a choice cannot be cleared.
            int c = -1;
            for(int i = 0; i < arrayList.size(); i++) {
                if(arrayList.get(i).checked) {
                    c = i;
                }
            }
            arrayList.get(p).checked = true;
            adapter.notifyItemChanged(p);
            if(c != p && c >= 0) {
                arrayList.get(c).checked = false;
                adapter.notifyItemChanged(c);
            }
            // The value is kept separately from the items and is what getValue reports.
            this.value = arrayList.get(p).value;

            if(onItemValueChanged != null) {
                onItemValueChanged.setOnItemValueChanged(getId(),getValue());
            }

            // Handler() binds to the looper of the thread running the tap; this listener fires 200
            // ms after the immediate one.
            new Handler().postDelayed(() -> {
                if(onValueChangedListener != null) {
                    onValueChangedListener.onValueChanged();
                }
            }, 200);
        });

        return this;
    }

    @Override
    public void setOnItemValueChanged(OnItemValueChanged onItemValueChanged) {
        this.onItemValueChanged = onItemValueChanged;
    }

    @Override
    public View getView() {
        return this.view;
    }

    @Override
    public void setVisible() {
        this.view.setVisibility(View.VISIBLE);
    }

    @Override
    public void setHidden() {
        this.view.setVisibility(View.GONE);
    }

    @Override
    public void globalScrollViewTouched() {

    }

    @Override
    public String getId() {
        return this.id;
    }

    @Override
    public String getValue() {
        return this.value;
    }

    public interface OnValueChangedListener {
        void onValueChanged();
    }
    private OnValueChangedListener onValueChangedListener;
    public void setOnValueChangedListener(OnValueChangedListener onValueChangedListener) {
        this.onValueChangedListener = onValueChangedListener;
    }
}
