/*
 * Lists service sites from a caller-owned ArrayList of SiteBean, with one inflated row per site.
 * getView binds the name, distance, address, business and phone text, hides the divider under the
 * final row, and attaches a shared click listener through setListener. The order button opens
 * MakeOrderActivity with the site name and branch code, and the go-to button opens
 * GoToSiteActivity with the whole bean.
 */
package com.brilarix.dpapp.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilarix.dpapp.R;
import com.brilarix.dpapp.domain.SiteBean;
import com.brilarix.dpapp.tool.CommonTool;
import com.brilarix.dpapp.ui.activity.home.order.MakeOrderActivity;
import com.brilarix.dpapp.ui.activity.home.site.GoToSiteActivity;

import java.util.ArrayList;

/**
 * 网点列表适配器
 */
public class SiteListAdapter extends BaseAdapter {
    private ArrayList<SiteBean> siteBeans = null;
    private Context context = null;

    /**
     * The list is stored by reference, so the caller's changes show after notifyDataSetChanged,
     * and a null list makes getCount throw.
     */
    public SiteListAdapter(Context context, ArrayList<SiteBean> siteBeans) {
        super();
        this.context = context;
        this.siteBeans = siteBeans;
    }

    /**
     * Holds the child views looked up once, so recycled rows skip findViewById.
     */
    private class ViewHolder {
        TextView siteNameTv;
        TextView siteDistanceTv;
        TextView siteAddressTv;
        TextView siteCansendTv;
        TextView sitePhoneTv;
        TextView makeOrderBtn;
        TextView goToBtn;
        LinearLayout siteGrayLine;
    }

    @Override
    public int getCount() {
        return siteBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return siteBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder item;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.listitem_sitelist_item, parent, false);
            item = new ViewHolder();
            item.siteNameTv = (TextView) convertView
                    .findViewById(R.id.siteNameTv);
            item.siteDistanceTv = (TextView) convertView
                    .findViewById(R.id.siteDistanceTv);
            item.siteAddressTv = (TextView) convertView
                    .findViewById(R.id.siteAddressTv);
            item.siteCansendTv = (TextView) convertView
                    .findViewById(R.id.siteCansendTv);
            item.sitePhoneTv = (TextView) convertView
                    .findViewById(R.id.sitePhoneTv);
            item.makeOrderBtn = (TextView) convertView
                    .findViewById(R.id.makeOrderBtn);
            item.goToBtn = (TextView) convertView.findViewById(R.id.goToBtn);
            item.siteGrayLine = (LinearLayout) convertView
                    .findViewById(R.id.siteGrayLine);
            convertView.setTag(item);
        } else {
            item = (ViewHolder) convertView.getTag();
        }
        // The divider is hidden only for the last row. The else branch is needed because a
        // recycled row may come from the last position and arrive hidden. For example, with 4
        // sites, position 3 hides the divider and positions 0 to 2 show it.
        if (position==siteBeans.size()-1) {
            item.siteGrayLine.setVisibility(View.GONE);
        } else {
            item.siteGrayLine.setVisibility(View.VISIBLE);
        }
        final SiteBean siteBean = siteBeans.get(position);
        item.siteNameTv.setText(siteBean.name);
        // The CommonTool helpers turn the distance and business values into display text.
        item.siteDistanceTv.setText(CommonTool.getDistance(siteBean.distance));
        item.siteAddressTv.setText(siteBean.location_address);
        item.siteCansendTv.setText(CommonTool
                .getSiteBussiness(siteBean.business));
        // Both numbers share one TextView, separated by a space, so a null field shows as the text
        // null.
        item.sitePhoneTv.setText(siteBean.telephone + " "
                + siteBean.mobile_phone);
        // Linkify scans the text set just above for phone numbers and makes them tappable, so it
        // must run after setText.
        Linkify.addLinks(item.sitePhoneTv, Linkify.PHONE_NUMBERS);// 当做链接
        // Listeners are reattached on every bind, so a recycled row acts on its new site and not
        // the one it showed before.
        setListener(item, siteBean);
        return convertView;
    }

    /**
     * 设置监听器
     *
     * @param item
     */
    private void setListener(ViewHolder item, final SiteBean siteBean) {
        // One listener serves both buttons and picks the action by the clicked view's id. Clicks
        // from any other view fall through the switch and do nothing.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.makeOrderBtn:
                        // 预约下单
                        Intent intent = new Intent(context,
                                MakeOrderActivity.class);
                        // MakeOrderActivity receives the site name and branch code under the keys
                        // siteName and siteCode.
                        intent.putExtra("siteName", siteBean.name);
                        intent.putExtra("siteCode", siteBean.branch_code);
                        context.startActivity(intent);
                        break;

                    case R.id.goToBtn:
                        // 实现去网点功能
                        Intent it = new Intent(context, GoToSiteActivity.class);
                        // The whole bean goes in as a single extra under the key site, so SiteBean
                        // must be Serializable or Parcelable for putExtra to accept it.
                        it.putExtra("site", siteBean);
                        context.startActivity(it);
                        break;
                }
            }
        };
        item.makeOrderBtn.setOnClickListener(listener);
        item.goToBtn.setOnClickListener(listener);
    }
}
