/*
 * Shows a list of strings in a dialog through DialogBottomAdapter, with a cancel control that
 * cancels the dialog. Item taps go straight to the caller's OnItemClickListener. The dialog does
 * not close itself on a tap, so that listener must dismiss it if needed.
 */
package com.brilarix.dpapp.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brilarix.dpapp.R;
import com.brilarix.dpapp.ui.adapter.DialogBottomAdapter;

import java.util.Arrays;
import java.util.List;

public class BottomDialog extends Dialog implements View.OnClickListener {
    private DialogBottomAdapter dialogBottomAdapter;
    private AdapterView.OnItemClickListener onItemClickListener;
    private List<String> list;
    private Context context;
    private ListView listView;
    
    public BottomDialog(Context context, int theme, List<String> list, AdapterView.OnItemClickListener onItemClickListening) {
        super(context, theme);
        this.context = context;
        this.list = list;
        this.onItemClickListener = onItemClickListening;
    }
    
    public BottomDialog(Context context, int theme, String[] list, AdapterView.OnItemClickListener onItemClickListening) {
        super(context, theme);
        this.context = context;
        // Arrays.asList gives a fixed-size list backed by the given array, so later changes to the
        // array's elements show through.
        this.list = Arrays.asList(list);
        this.onItemClickListener = onItemClickListening;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_bottom);
        
        initView();
    }
    
    /**
     * Runs from onCreate, so the adapter, list and listener are attached only when the dialog is
     * first created.
     */
    public void initView() {
        listView = (ListView) findViewById(R.id.bottom_list);
        findViewById(R.id.bottom_cancel).setOnClickListener(this);
        dialogBottomAdapter = new DialogBottomAdapter(context);
        listView.setAdapter(dialogBottomAdapter);
        dialogBottomAdapter.setList(list);
        listView.setOnItemClickListener(onItemClickListener);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bottom_cancel:
                BottomDialog.this.cancel();
                break;
        }
    }
    
}
