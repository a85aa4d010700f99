/*
 * Adapts a list of BranchModel objects to rows of a ListView. Each row shows the branch name,
 * business type, both phone numbers, address and distance. Each row also carries three actions:
 * order, which goes to login or the draft editor depending on login state; navigate, which stores
 * the branch in the Session and opens route planning; and a long press that offers to copy the
 * address or the name. The Context given to the constructor is used to inflate rows and start
 * activities, and it is cast to Activity for clipboard access.
 */
package com.brilarix.ecappactivites.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brilarix.dpapp.R;
import com.brilarix.ecappactivites.member.LoginActivity;
import com.brilarix.ecappactivites.order.DraftEditActivity;
import com.brilarix.ecappdatamodel.BranchModel;
import com.brilarix.ecapphelper.AppConfig;
import com.brilarix.ecapphelper.AppHelper;
import com.brilarix.ecapphelper.Session;

import java.util.ArrayList;

public class BranchListAdapter extends BaseAdapter {
	/**
	 * The constructor stores the caller's list reference itself, so changes the caller makes to
	 * that list are reflected in getCount and getView.
	 */
	public ArrayList<BranchModel> dataSources = null;
	public int selectedIndex = 0;
	
	/**
	 * This must be an Activity, because the long-press handler casts it to Activity before copying
	 * to the clipboard.
	 */
	private Context context;
	
	public BranchListAdapter(Context context, ArrayList<BranchModel> dataSources){
		this.dataSources = dataSources;
		this.context = context;
	}	
	
	@Override
	public int getCount() {
		return dataSources.size();
	}

	@Override
	public Object getItem(int position) {
		return dataSources.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused as they are, so every text and listener below is set again on
		// each call to keep a reused row from showing the previous branch.
		if(convertView == null) {  
	        convertView = LayoutInflater.from(context).inflate(R.layout.public_branch_list_item, null);  
	    }
		// This branch is declared final so that the click and long-press listeners created below
		// capture the branch of this row.
		final BranchModel branch = dataSources.get(position);
		
        TextView name = (TextView) convertView.findViewById(R.id.branchItem_name);
        name.setText(branch.Name);
        
        TextView type = (TextView) convertView.findViewById(R.id.branchItem_type);
        type.setText(AppHelper.getBranchBussiness(branch.Business));
        
        TextView tel = (TextView) convertView.findViewById(R.id.branchItem_telephone);
        tel.setText(String.format("%s %s", branch.Telephone, branch.MobilePhone));
        
        TextView addr = (TextView) convertView.findViewById(R.id.branchItem_address);
        addr.setText(branch.LocAddress);
        
        TextView dist = (TextView) convertView.findViewById(R.id.branchItem_distance);
        dist.setText("距离："+AppHelper.getDistance(branch.Distance));
        
        TextView btnOrder = (TextView) convertView.findViewById(R.id.branch_btnOrder);
        TextView btnNav = (TextView) convertView.findViewById(R.id.branch_btnNav);
        
        // As on the detail screen, a leading '0' in Business marks a branch that cannot take
        // orders. The listener is still attached, but a disabled view does not deliver clicks to
        // it.
        if (branch.Business.charAt(0) == '0') {
        	btnOrder.setEnabled(false);
        }else{
        	btnOrder.setEnabled(true);
        }
        
        btnOrder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A user who is not logged in is sent to LoginActivity with the same three extras
				// as the logged-in path, plus loginIn set to 1.
				if (!AppConfig.sharedInstance().isUserLogin()) {
					Intent intent = new Intent(context, LoginActivity.class);
					intent.putExtra("loginIn", 1);				
					intent.putExtra("BranchCode", branch.BranchCode);
					intent.putExtra("BranchName", branch.Name);
					intent.putExtra("type", 0);					
					context.startActivity(intent);
					
				}else{
					Intent newpage = new Intent(context, DraftEditActivity.class);
					newpage.putExtra("BranchCode", branch.BranchCode);
					newpage.putExtra("BranchName", branch.Name);
					newpage.putExtra("type", 0);
					
					context.startActivity(newpage);
				}
			}
		});
        
        btnNav.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent newpage = new Intent(context, RoutePlanActivity.class);
		        // The branch must be in the Session before RoutePlanActivity starts, since no
		        // intent extras identify it.
		        Session.getSession().put("SelectedBranch", branch);
				context.startActivity(newpage);
			}
		});
        
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				new AlertDialog.Builder(context)
				.setItems(new String[]{"复制营业部地址", "复制营业部名称"}, new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the index into the items array above, so 0 copies the address
						// and 1 copies the name.
						if (which == 0) {
							AppHelper.setClipboard((Activity)context, branch.LocAddress);
						}
						if (which == 1) {
							AppHelper.setClipboard((Activity)context, branch.Name);
						}
						dialog.dismiss();
					}
				}).show();
				
				// Returning false reports the long press as not consumed by this handler.
				return false;
			}
		});
		
		return convertView;
	}
}
