/*
 * Feeds a spinner from a list of strings, inflating spinner_item for every position and showing
 * that string in tv_name. getItem and getItemId return null and 0 regardless of position.
 * setSelect stores a static flag shared by all instances and refreshes, but getView here never
 * reads it.
 */
package com.galdarix.clothes.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galdarix.clothes.R;

import java.util.List;

public class SpinnerAdapter extends BaseAdapter {

    private List<String> list;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Static, so a value set through any instance is seen by all.
     */
    public static boolean flag = false;

    public SpinnerAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public void setSelect(boolean flag) {
        this.flag = flag;
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so each call builds a new row view.
        View v = inflater.inflate(R.layout.spinner_item, null);
        TextView tv = (TextView) v.findViewById(R.id.tv_name);
        tv.setText("" + list.get(position));
        return v;
    }

}
