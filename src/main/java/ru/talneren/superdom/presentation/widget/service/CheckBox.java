/*
 * Builds a titled multi-select list from CheckBoxItem rows and keeps the checked values as the
 * widget's form value. initialize must run before any other method, since it inflates the view and
 * fills the checked list from items already marked. Each row click flips that item, updates the
 * list, redraws the row and notifies two listeners: onItemValueChanged at once with the id and
 * joined value, and onValueChangedListener 200 ms later through a Handler.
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
import ru.talneren.superdom.data.http.items.CheckBoxItem;
import ru.talneren.superdom.presentation.adapter.CheckBoxAdapter;

public class CheckBox extends BaseServiceView {

    OnItemValueChanged onItemValueChanged;
    String id;

    private ArrayList<String> checked = new ArrayList<>();

    Context mContext;
    View view;

    public CheckBox(Context context) {
        this.mContext = context;
    }

    /**
     * The list must not be empty, because its last item is read to switch off the divider, and an
     * empty list throws IndexOutOfBoundsException; the inflated layout is the same model_radio
     * layout that Radio uses.
     */
    public BaseServiceView initialize(ArrayList<CheckBoxItem> arrayList, String model_name, boolean enabled, String id) {
        this.id = id;
        this.view = LayoutInflater.from(mContext).inflate(R.layout.model_radio,null);
        this.title = model_name;
        ((TextView)view.findViewById(R.id.title)).setText(model_name);
        // Every item gets the same enabled flag.
        for(int i = 0; i < arrayList.size(); i++) {
            arrayList.get(i).enabled = enabled;
        }
        arrayList.get(arrayList.size() - 1).drawLine = false;

        // Values start in the row order of the initially checked items; later ones are appended in
        // click order, so the joined value can list them in a different order from the rows.
        for(CheckBoxItem item : arrayList) {
            if(item.checked) {
                this.checked.add(item.value);
            }
        }

        RecyclerView recyclerView = (RecyclerView)view.findViewById(R.id.recyclerView);
        CheckBoxAdapter adapter = new CheckBoxAdapter(arrayList);
        recyclerView.hasFixedSize();
        recyclerView.setLayoutManager(new LinearLayoutManager(this.mContext));
        recyclerView.setAdapter(adapter);
        adapter.setOnRecyclerViewClickListener((p, val) -> {
            if(arrayList.get(p).checked) {
                arrayList.get(p).checked = false;
                // ArrayList.remove(Object) drops only the first equal string, so when two rows
                // share a value, each uncheck removes one entry.
                checked.remove(val);
            } else {
                arrayList.get(p).checked = true;
                checked.add(val);
            }

            adapter.notifyItemChanged(p);
            if(onItemValueChanged != null) {
                onItemValueChanged.setOnItemValueChanged(getId(),getValue());
            }
            // Handler() binds to the looper of the thread running the click; the second listener
            // fires 200 ms after the first, immediate one.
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
        // Example: checked ["a","b","c"] gives "a,b,c"; a single value is returned unchanged and
        // none gives an empty string; commas inside values are not escaped.
        if(this.checked.size() == 1) {
            return checked.get(0);
        } else if(this.checked.size() == 0) {
            return "";
        } else {
            String s = "";
            for(int i = 0; i < this.checked.size(); i++) {
                if(i != this.checked.size() - 1) {
                    s += (this.checked.get(i) + ",");
                } else {
                    s += this.checked.get(i);
                }
            }
            return s;
        }
    }

    public interface OnValueChangedListener {
        void onValueChanged();
    }
    private OnValueChangedListener onValueChangedListener;
    public void setOnValueChangedListener(OnValueChangedListener onValueChangedListener) {
        this.onValueChangedListener = onValueChangedListener;
    }
}
