/*
 * Shows a wheel picker of banks in a dialog and passes the chosen bank name to a callback when the
 * OK view is tapped. The constructor takes the list and callback, onCreate inflates the layout and
 * binds the wheel, and the click handler reads the selection kept in shared fields.
 */
package com.brilarix.dpapp.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.brilarix.dpapp.R;
import com.brilarix.dpapp.domain.BankBean;
import com.brilarix.dpapp.ui.view.timewheelview.WheelView;

import java.util.ArrayList;

public class BankDialog extends Dialog implements android.view.View.OnClickListener {

    private ArrayList<BankBean> bankBeans;
    private String bank;
    private int bankPos;
    /**
     * Replaced by the layout's wheel in initView, so this instance only holds the field until
     * onCreate runs.
     */
    private WheelView wheelView = new WheelView(getContext());
    OnClickListening onClickListening =null;
    public BankDialog(Context context, int themeResId, ArrayList<BankBean> bankBeans, OnClickListening onClickListening) {
        super(context, themeResId);
        this.bankBeans=bankBeans;
        this.onClickListening=onClickListening;
    }


    WheelView.OnObjectToString objectToString = new WheelView.OnObjectToString() {
        public String onObjectToString(Object object) {
            // Labels each wheel item with its bank name; any other object gets null.
            if (object instanceof BankBean) {
                return ((BankBean) object).bank_name;
            }
            return null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bank_dialog);
        initView();
    }

    private void initView() {
        findViewById(R.id.tv_ok).setOnClickListener(this);
        wheelView = (WheelView) findViewById(R.id.bank_wheel);
        bankPos = 0;
        wheelView.setItems(bankBeans, objectToString);
        // Preset to the first entry so that tapping OK without scrolling still reports a bank; the
        // list must not be empty, since get(0) is read here.
        bank = bankBeans.get(bankPos).bank_name;
        wheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                super.onSelected(selectedIndex, item);
                bankPos=selectedIndex-1;
                bank=item;

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_ok:
                onClickListening.onClickListening(bank);
                dismiss();
                break;
        }
    }

    public interface OnClickListening {
        void onClickListening(String bank);
    }

}
