/*
 * Binds a list of received waybills to rows of an AdapterView, filling each row with the waybill's
 * time, shipper, number, route, collection amount, payment line and payment status. The list given
 * to the constructor is held by reference in the public dataSources field, so count, item lookup
 * and row contents all read its current state. getView shows or hides the payment-status views per
 * row, based on transport mode, payment type and two Y/N flags.
 */
package com.brilarix.ecappactivites.order;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brilarix.dpapp.R;
import com.brilarix.ecappdatamodel.ReceivedWaybillModel;
import com.brilarix.ecapphelper.AppHelper;

import java.util.ArrayList;

public class ReceivedListAdapter extends BaseAdapter {
    public ArrayList<ReceivedWaybillModel> dataSources;
    private Context context;

    public ReceivedListAdapter(Context context, ArrayList<ReceivedWaybillModel> dataSources) {
        this.dataSources = dataSources;
        this.context = context;
    }

    @Override
    public int getCount() {
        return this.dataSources.size();
    }

    @Override
    public Object getItem(int position) {
        return this.dataSources.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so an item's id changes if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when no view is offered for reuse; since rows are recycled,
            // the fields below are written again on each call to replace an earlier waybill's
            // values.
            convertView = LayoutInflater.from(this.context).inflate(R.layout.public_received_list_item, null);
        }
        ReceivedWaybillModel received = this.dataSources.get(position);
        TextView date = (TextView) convertView.findViewById(R.id.receivedItem_date);
        date.setText(AppHelper.doubleTimeToString(received.ReceivedTime, "yyyy-MM-dd HH:mm"));
        TextView name = (TextView) convertView.findViewById(R.id.receivedItem_name);
        name.setText(received.ShipperName);
        TextView no = (TextView) convertView.findViewById(R.id.receivedItem_waybillNo);
        no.setText(String.format("运单号：%s", received.WaybillNo));
        TextView status = (TextView) convertView.findViewById(R.id.receivedItem_waybillStatus);
        status.setText(AppHelper.getString(received.WaybillStatus));

        TextView line = (TextView) convertView.findViewById(R.id.receivedItem_line);
        line.setText(String.format("%s-%s", received.Departure, received.Destination));

        TextView delegate = (TextView) convertView.findViewById(R.id.receivedItem_delegate);
        // A zero amount is written as a plain 0; any other value goes through the helper's
        // formatter with 1 as its second argument.
        delegate.setText(String.format("代收%s元",
                        ((received.DelegateAmount == 0) ? "0" : AppHelper.getFormattedDouble(received.DelegateAmount, 1)))
        );

        TextView payment = (TextView) convertView.findViewById(R.id.receivedItem_payment);
        payment.setText(String.format("%s：%s元", AppHelper.getString(received.PaymentType),
                        (received.TotalAmount == 0) ? "0" : AppHelper.getFormattedDouble(received.TotalAmount, 1))
        );
        // When the helper returns an empty string for the payment type, a fixed fallback label
        // takes its place in the payment line.
        String payStateMent = AppHelper.getString(received.PaymentType);
        if (payStateMent.equals("")) {
            payStateMent = "临时欠款";
        }
        // Status views are hidden when there is a collection amount, for modes PLF and AF, or for
        // payment type FC with mode PACKAGE or RCP when isExpVitrualSales is Y or both flags are
        // N. Example: amount 0, PACKAGE, FC, isExpVitrualSales N and isSalesDepartment Y match
        // none of these, so both views stay visible.
        TextView payState = (TextView) convertView.findViewById(R.id.tex_pay_receive_state);
        TextView payStateText = (TextView) convertView.findViewById(R.id.tex_pay_receive_state_text);

        //以下运单类型不显示支付状态
        if ((received.DelegateAmount > 0)
                || received.TransportMode.equals("PLF")
                || received.TransportMode.equals("AF")
                || (received.TransportMode.equals("PACKAGE") && (received.PaymentType.equals("FC"))
                && (received.isExpVitrualSales.equals("Y") || (received.isExpVitrualSales.equals("N") && received.isSalesDepartment.equals("N"))))
                || (received.PaymentType.equals("FC") && received.TransportMode.equals("RCP")
                && (received.isExpVitrualSales.equals("Y") || (received.isExpVitrualSales.equals("N") && received.isSalesDepartment.equals("N"))))
                ) {
            payState.setVisibility(View.GONE);
            payStateText.setVisibility(View.GONE);
        } else {
            payState.setVisibility(View.VISIBLE);
            payStateText.setVisibility(View.VISIBLE);
        }

        // The payment line displayed is this one, the label or its fallback followed by the
        // amount, with zero written as 0.
        payment.setText(String.format("%s%s元", payStateMent,
                        (received.TotalAmount == 0) ? "0" : AppHelper.getFormattedDouble(received.TotalAmount, 1))
        );

        // Status 0 shows in red and 10, 20 and 30 in black; any other value leaves the text and
        // color the recycled row already had.
        switch (received.paymentStatus) {
            case 0:
                payState.setText("未支付");
                payState.setTextColor(Color.RED);
                break;
            case 10:
                payState.setText("已支付");
                payState.setTextColor(Color.BLACK);
                break;
            case 20:
                payState.setText("失败");
                payState.setTextColor(Color.BLACK);
                break;
            case 30:
                payState.setText("取消");
                payState.setTextColor(Color.BLACK);
                break;
        }
        return convertView;
    }

}
