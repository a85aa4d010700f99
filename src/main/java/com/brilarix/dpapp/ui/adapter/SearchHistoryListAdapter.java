/*
 * Shows search history rows in a SwipeListView, one row per map in the caller's list, each map
 * holding a code keyed to a time in milliseconds. getView binds the code and date, fixes the
 * widths of the left content and the delete button, and passes the row to listView.hiddenRight.
 * Taps on the delete button report the row position through IOnItemRightClickListener, and the
 * adapter itself never changes the list.
 */
package com.brilarix.dpapp.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilarix.dpapp.R;
import com.brilarix.dpapp.tool.StringTool;
import com.brilarix.dpapp.ui.view.refresh.SwipeListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class SearchHistoryListAdapter extends BaseAdapter {
    private Context mContext = null;
    private ArrayList<HashMap<String, Long>> histories = new ArrayList<>();
    private int mRightWidth = 0;
    private IOnItemRightClickListener mListener = null;
    /**
     * The list is kept by reference, so the caller can remove an entry and call
     * notifyDataSetChanged to update the rows. rightWidth is applied as the delete button width,
     * in pixels, on every bind.
     */
    public SearchHistoryListAdapter(Context ctx, SwipeListView listView, int rightWidth, ArrayList<HashMap<String, Long>> histories, IOnItemRightClickListener l) {
        mContext = ctx;
        mRightWidth = rightWidth;
        mListener = l;
        this.histories=histories;
        this.listView = listView;
    }

    @Override
    public int getCount() {
        return histories.size();
    }

    @Override
    public Object getItem(int i) {
        return histories.get(i);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    private SwipeListView listView;
    private class ViewHolder{
        RelativeLayout leftView;
        TextView danhaoTv;
        TextView dateTv;
        TextView deleteItem;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // This final copy lets the click listener below report the position this row was bound
        // for.
        final int thisPosition = position;
        ViewHolder item;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.listitem_searchhistory_item, parent, false);
            item = new ViewHolder();
            item.leftView = (RelativeLayout) convertView.findViewById(R.id.leftView);
            item.danhaoTv = (TextView)convertView.findViewById(R.id.danhaoTv);
            item.dateTv = (TextView)convertView.findViewById(R.id.dateTv);
            item.deleteItem = (TextView)convertView.findViewById(R.id.deleteItem);
            convertView.setTag(item);
        } else {
            item = (ViewHolder) convertView.getTag();
        }
        // The params are reset on each bind, so a recycled row always gets a full-size left view
        // and a delete button exactly mRightWidth wide.
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        item.leftView.setLayoutParams(lp1);

        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(mRightWidth,
                LinearLayout.LayoutParams.MATCH_PARENT);
        item.deleteItem.setLayoutParams(lp2);
        listView.hiddenRight(convertView);
        // Only the first key of the map is read, and any further keys are ignored.
        Iterator<String> it=histories.get(position).keySet().iterator();
        if(it.hasNext()){
            String code=it.next().toString();
            // Unboxing the Long assumes the key maps to a non-null value.
            long times=histories.get(position).get(code);
            item.danhaoTv.setText("运单号 "+code);
            item.dateTv.setText(StringTool.parseDateToString(times, "yyyy-MM-dd"));
        }
        // A new listener is set on each bind, so a recycled row reports its current position and
        // not an earlier one.
        item.deleteItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onRightClick(v, thisPosition);
                }
            }
        });
        return convertView;
    }

    /**
     * Callback for the delete button, where position is the adapter index of the tapped row.
     */
    public interface IOnItemRightClickListener {
        void onRightClick(View v, int position);
    }

}
