/*
 * Shows tags in pages of twelve grid cells, with changePage moving to the next page and wrapping
 * round after the last one. Cells past the end of the list are hidden, and active tags are drawn
 * with the selected background and white text.
 */
package com.brilarix.ecappactivites.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brilarix.dpapp.R;
import com.brilarix.ecappdatamodel.TagModel;

import java.util.ArrayList;

public class TagGridAdapter extends BaseAdapter {
   public ArrayList<TagModel> dataSources;
    private Context context;
    private int pageIndex = 0;

    public TagGridAdapter(Context context, ArrayList<TagModel> tags){
        dataSources = tags;
        this.context = context;
    }
    
    @Override
    public int getCount() {
        // Always twelve slots, so the grid keeps its size on a short last page, and getView hides
        // the empty cells.
        return 12;
    }

    @Override
    public Object getItem(int position) {
       int index = pageIndex * 12 + position;
       // Maps a slot on the current page to a list index, and returns null for slots past the end.
       return index >= dataSources.size() ? null : dataSources.get(index);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void changePage(){
        pageIndex++;
        // Rounds the page count up: 25 tags give 2 full pages plus 1, so 3 pages, and pageIndex
        // goes 0, 1, 2, 0. An empty list keeps page 0.
        int pages = dataSources.size() / 12;
        if(dataSources.size() % 12 > 0){
            pages++;
        }
        pageIndex = pages > 0 ? pageIndex % pages : 0;
        this.notifyDataSetChanged();
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.public_tag_grid_item, null);
        }
        int index = pageIndex * 12 + position;
        
        TextView tagContent = (TextView)convertView.findViewById(R.id.tag_content);
        if(index < dataSources.size()){
            TagModel tag = dataSources.get(index);
            tagContent.setVisibility(View.VISIBLE);
            // A positive TotalCount is added after the name, so a tag with 5 gives "Name+5".
            tagContent.setText(tag.Name
                    + (tag.TotalCount > 0 ? "+" + tag.TotalCount : ""));
            
            if(tag.IsActive){ //选中状态
                tagContent.setBackgroundResource(R.drawable.tag_bg_selected);
                tagContent.setTextColor(context.getResources().getColor(R.color.white_color));
            }
            else{
                tagContent.setBackgroundResource(R.drawable.tag_bg);
                tagContent.setTextColor(context.getResources().getColor(R.color.black_color));
            }
        }
        else {
            tagContent.setVisibility(View.GONE);
        }

        return convertView;
    }

}
