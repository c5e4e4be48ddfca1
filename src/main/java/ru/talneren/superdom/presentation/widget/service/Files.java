/*
 * Shows a titled list of FileItem entries and opens the tapped one in WebViewActivity. The widget
 * only displays: it has no id, no value and ignores change listeners, unlike the selection widgets
 * beside it. initialize must be called before getView, setVisible or setHidden, because it
 * inflates the view.
 */
package ru.talneren.superdom.presentation.widget.service;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.talneren.superdom.R;
import ru.talneren.superdom.core.base.BaseServiceView;
import ru.talneren.superdom.data.http.model.response.item.FileItem;
import ru.talneren.superdom.presentation.activity.WebViewActivity;
import ru.talneren.superdom.presentation.adapter.FilesModelAdapter;

public class Files extends BaseServiceView {

    Context mContext;
    View view;

    public Files(Context context) {
        this.mContext = context;
    }

    public BaseServiceView initialize(ArrayList<FileItem> arrayList, String model_name) {
        return init(arrayList, model_name);
    }

    /**
     * Fixed title used when the caller gives none.
     */
    public BaseServiceView initialize(ArrayList<FileItem> arrayList) {
        return init(arrayList, "Документы");
    }

    /**
     * Inflates model_files on each call and replaces the stored view, so getView returns the view
     * from the latest call.
     */
    private BaseServiceView init(ArrayList<FileItem> arrayList, String model_name) {
        this.view = LayoutInflater.from(mContext).inflate(R.layout.model_files,null);
        ((TextView) this.view.findViewById(R.id.title)).setText(model_name);
        RecyclerView recyclerView = ((RecyclerView)view.findViewById(R.id.recyclerView));

        FilesModelAdapter adapter = new FilesModelAdapter(arrayList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.mContext));
        recyclerView.hasFixedSize();
        recyclerView.setAdapter(adapter);
        adapter.setOnRecyclerViewClickListener(position -> {
            // Passes the tapped item's URL and name plus the type "document", and starts the
            // activity from the context given to the constructor.
            Intent viewer = new Intent(this.mContext, WebViewActivity.class);
            viewer.putExtra("url", arrayList.get(position).getUrl());
            viewer.putExtra("f_name",arrayList.get(position).getName());
            viewer.putExtra("type","document");
            this.mContext.startActivity(viewer);
        });

        return this;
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

    /**
     * Returns null for both id and value, so the widget has nothing to report.
     */
    @Override
    public String getId() {
        return null;
    }

    @Override
    public String getValue() {
        return null;
    }

    @Override
    public void globalScrollViewTouched() {

    }

    /**
     * Ignores the change listener because nothing in this list can be selected.
     */
    @Override
    public void setOnItemValueChanged(OnItemValueChanged changed) {

    }
}
