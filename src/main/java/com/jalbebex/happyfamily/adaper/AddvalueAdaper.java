/*
 * Feeds a list widget rows of AddvalueServicesEntity data. Each row inflates adv_list_row once,
 * keeps its four TextViews in a ViewHolder tag, and then rebinds name, project and two yes/no
 * flags whenever the row is reused. The adapter owns its list: setData, addData and clearData
 * change it and then call notifyDataSetChanged so the list redraws, and getData hands back that
 * same list.
 */
package com.jalbebex.happyfamily.adaper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bribetra.happyfamily.R;
import com.jalbebex.happyfamily.entity.AddvalueServicesEntity;

import java.util.ArrayList;
import java.util.List;

public class AddvalueAdaper  extends BaseAdapter {
    public static final String TAG ="AddvalueAdaper";
    private LayoutInflater mInflater;
    
    /**
     * Holds the adapter's own copy of the entity references, so later changes to the list passed
     * to the constructor do not show up here.
     */
    private List<AddvalueServicesEntity> mLists=new ArrayList<AddvalueServicesEntity>() ;

    private Context mContext;
    public AddvalueAdaper(Context context,List<AddvalueServicesEntity> lists){
        mContext = context;
        // A null list leaves the adapter empty instead of failing.
        if(lists != null)
        {
          mLists.addAll(lists);  
        } 
        mInflater = LayoutInflater.from(mContext);
    }
    
    /**
     * Replaces the whole content; a null argument throws from addAll after the old rows have
     * already been cleared.
     */
    public void setData(ArrayList<AddvalueServicesEntity> lists) {
        mLists.clear();
        mLists.addAll(lists);
        notifyDataSetChanged();
    }

    public void addData(ArrayList<AddvalueServicesEntity> lists) {
        mLists.addAll(lists);
        notifyDataSetChanged();
    }

    public void clearData() {
        mLists.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the live internal list, so editing it directly skips notifyDataSetChanged and the
     * view does not refresh until another call triggers it.
     */
    public List<AddvalueServicesEntity> getData() {
        return mLists;
    }
    
    @Override
    public int getCount() {
        return mLists.size();
    }

    @Override
    public Object getItem(int position) {
        return mLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        // Only a null convertView gets a fresh inflation; a recycled view already carries the
        // ViewHolder tag set in createView, and bindView depends on that tag.
        if(convertView == null) {
            convertView = createView();
        }

        bindView(convertView, position);
        
        return convertView;
    }

    private View createView() {
        View v = mInflater.inflate(R.layout.adv_list_row, null);

        ViewHolder vh = new ViewHolder();
        vh.name = (TextView)v.findViewById(R.id.name);
        vh.project = (TextView)v.findViewById(R.id.project);
        vh.card = (TextView)v.findViewById(R.id.card);
        vh.whether = (TextView)v.findViewById(R.id.whether);
        v.setTag(vh);

        return v;
    }
    
    private void bindView(View v, int position) {
        AddvalueServicesEntity entity = mLists.get(position);
        ViewHolder vh = (ViewHolder)v.getTag();

        vh.position = position;

        vh.name.setText(entity.name);
        vh.project.setText(entity.project);
        // The flags are compared as text. Only "1" shows 是 (yes), any other string shows 否 (no),
        // and a null field throws.
        if(entity.card.equals("1"))
        {
        	vh.card.setText("是");
        }
        else
        {
        	vh.card.setText("否");
        }
        if(entity.whether.equals("1"))
        {
        	vh.whether.setText("是");
        }
        else
        {
        	vh.whether.setText("否");
        }
      
        v.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
            }
        });
    }
    
    private class ViewHolder {
    
        private TextView name;
        private TextView project;
        private TextView card;
        private TextView whether;
        private int position;

    }


}
