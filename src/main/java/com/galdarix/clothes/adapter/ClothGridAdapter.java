/*
 * Binds ClothBean items to grid cells inflated from item_griid_cloth. The model picture from
 * getMod_pic goes to the Universal Image Loader singleton, and the type name goes under it. A
 * ViewHolder stored in each cell's tag keeps the two child views, so recycled cells skip the
 * lookups.
 */
package com.galdarix.clothes.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbelia.productname.ClothBean;
import com.galdarix.clothes.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 试衣间底部 3D 衣物横向列表
 */
public class ClothGridAdapter extends BaseAdapter {

    private Context context;
    private List<ClothBean> list;

    public ClothGridAdapter(Context context, List<ClothBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a new cell is inflated and tagged; a recycled convertView already carries its
        // holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_griid_cloth, null);
            holder = new ViewHolder();
            holder.iv = (ImageView) convertView.findViewById(R.id.iv);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ClothBean bean = list.get(position);
        // The image view is rebound on every call, so a recycled cell gets the new item's picture
        // rather than its old one.
        ImageLoader.getInstance().displayImage(bean.getMod_pic(), holder.iv);
        holder.tvName.setText(bean.getType_name());
        return convertView;
    }

    private static class ViewHolder {
        ImageView iv;
        TextView tvName;
    }
}
