/*
 * Lists the other side's family members for picking during sync. It uses the same cell layout as
 * FamilyMemberAdapter, but the delete mark is always hidden and it sets no listeners of its own.
 * Each avatar loads from the server through HttpHelper; unlike FamilyMemberAdapter, there is no
 * cached-file lookup and no special '-1' url.
 */
package com.galdarix.clothes.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdarix.clothes.R;
import com.galdarix.clothes.service.model.FamilyMember;
import com.galdarix.clothes.utl.HttpHelper;
import com.galdarix.clothes.value.HostSettings;

import java.util.List;

/**
 * 同步时选择对方的家庭成员（点击由 GridView 的条目监听处理）
 */
public class FamilySelectAdapter extends BaseAdapter {

    private List<FamilyMember> list;
    private Context context;

    public FamilySelectAdapter(List<FamilyMember> list, Context context) {
        this.list = list;
        this.context = context;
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
        // A fresh cell is inflated on every call and convertView is never reused.
        View v = LayoutInflater.from(context).inflate(R.layout.item_family_member, null);
        ImageView ivIcon = (ImageView) v.findViewById(R.id.iv_icon);
        v.findViewById(R.id.iv_delete).setVisibility(View.GONE);
        TextView tvName = (TextView) v.findViewById(R.id.tv_name);
        FamilyMember member = list.get(position);
        tvName.setText(member.getFamilyMemberName());
        String url = member.getFamilyImageUrl();
        // Only null or empty urls get the default head; any other value is prefixed with
        // CLOTHES_MANAGER and loaded.
        if (url == null || url.equals("")) {
            ivIcon.setImageResource(R.drawable.default_head);
        } else {
            HttpHelper.setImage(ivIcon, HostSettings.CLOTHES_MANAGER + url, context);
        }
        return v;
    }
}
