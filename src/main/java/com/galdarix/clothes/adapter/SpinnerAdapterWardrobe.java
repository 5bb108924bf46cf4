/*
 * Feeds a spinner from a list of strings, inflating spinner_item per position with the string in
 * tv_name. When the static flag is true, position 0 is swapped for a zero-height TextView, so the
 * first entry stays in the data but takes no space. setSelect sets that flag and refreshes this
 * adapter. getItem and getItemId return null and 0 regardless of position.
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

public class SpinnerAdapterWardrobe extends BaseAdapter {

    private List<String> list;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Static, so setting it through one instance changes what every instance draws on its next
     * getView.
     */
    public static boolean flag = false;

    public SpinnerAdapterWardrobe(Context context, List<String> list) {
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

    /**
     * Only this adapter is notified; other instances pick up the shared flag when they next
     * redraw.
     */
    public void setSelect(boolean flag) {
        this.flag = flag;
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        // Inflated for every position, even position 0 when it is then replaced below.
        v = inflater.inflate(R.layout.spinner_item, null);
        TextView tv = (TextView) v.findViewById(R.id.tv_name);
        tv.setText("" + list.get(position));

        // Hide the first entry by replacing it with an empty zero-height view
        if (flag) {
            if (position == 0) {
                TextView emptyRow = new TextView(context);
                emptyRow.setHeight(0);
                v = emptyRow;
            }
        }
        return v;
    }
}
