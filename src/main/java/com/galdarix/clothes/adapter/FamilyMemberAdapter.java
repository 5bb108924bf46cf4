/*
 * Shows family members in a grid and turns taps into handler messages. Every getView inflates a
 * fresh cell, sets the name and calls showHead for the avatar. With deleteMode, which is fixed
 * when the adapter is built and read through isUpdate, the delete mark is shown per member and a
 * tap on it sends FAMILY_DELETE. Otherwise the mark is hidden and the whole cell sends ITEM_CLICK
 * or LONG_CLICK_DELETE. Click and delete messages carry the position in arg1; the long-click
 * message carries none.
 */
package com.galdarix.clothes.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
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

import java.io.File;
import java.util.List;

/**
 * 家庭成员宫格。GridView 没有条目监听，点击、长按、删除都由这里发给 handler：
 * 普通模式 点击 1001 (arg1=位置)，长按 1002；删除模式 点删除标记 1003 (arg1=位置)。
 */
public class FamilyMemberAdapter extends BaseAdapter {

    private static final int ITEM_CLICK = 1001;
    private static final int LONG_CLICK_DELETE = 1002;
    private static final int FAMILY_DELETE = 1003;

    private List<FamilyMember> list;
    private Context context;
    private Handler handler;
    private boolean deleteMode;

    public FamilyMemberAdapter(List<FamilyMember> list, Context context, Handler handler, boolean deleteMode) {
        this.list = list;
        this.context = context;
        this.handler = handler;
        this.deleteMode = deleteMode;
    }

    /**
     * 是否处于删除模式
     */
    public boolean isUpdate() {
        return deleteMode;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so each listener set below belongs to a new view bound to this
        // position only.
        View v = LayoutInflater.from(context).inflate(R.layout.item_family_member, null);
        ImageView ivIcon = (ImageView) v.findViewById(R.id.iv_icon);
        ImageView ivDelete = (ImageView) v.findViewById(R.id.iv_delete);
        TextView tvName = (TextView) v.findViewById(R.id.tv_name);
        FamilyMember member = list.get(position);
        tvName.setText(member.getFamilyMemberName());
        showHead(ivIcon, member);
        if (deleteMode) {
            // The mark's listener is set even when the mark is GONE, but a GONE view cannot
            // receive taps, so only members flagged by isDeleteIsVisibility can be deleted.
            ivDelete.setVisibility(member.isDeleteIsVisibility() ? View.VISIBLE : View.GONE);
            ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Message msg = new Message();
                    msg.what = FAMILY_DELETE;
                    msg.arg1 = position;
                    handler.sendMessage(msg);
                }
            });
        } else {
            ivDelete.setVisibility(View.GONE);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Message msg = new Message();
                    msg.what = ITEM_CLICK;
                    msg.arg1 = position;
                    handler.sendMessage(msg);
                }
            });
            v.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    handler.sendEmptyMessage(LONG_CLICK_DELETE);
                    // Returning true consumes the long press, so no ITEM_CLICK follows it.
                    return true;
                }
            });
        }
        return v;
    }

    /**
     * 头像：“添加成员”没有 id；本地成员是本地文件；服务器成员先找 InitDataThread 下载到
     * PhotoWallFalls 的文件，没有再按地址加载
     */
    private void showHead(ImageView iv, FamilyMember member) {
        String url = member.getFamilyImageUrl();
        // Checked first: a member without an id is the add-member entry and gets that image
        // whatever its url holds.
        if (member.getFamilyMemberId() == null) {
            iv.setImageResource(R.drawable.image_add_member_selector);
            return;
        }
        if (url == null || url.equals("") || url.equals("-1")) {
            iv.setImageResource(R.drawable.default_head);
            return;
        }
        String path = url;
        if (!member.isLocal()) {
            // The cache name is the url's last path segment plus .tmp. For example, url a/b/c.jpg
            // gives PhotoWallFalls/c.jpg.tmp under external storage. A url without a slash is used
            // whole, since lastIndexOf gives -1 and +1 makes 0.
            path = Environment.getExternalStorageDirectory().getPath() + "/PhotoWallFalls/"
                    + url.substring(url.lastIndexOf("/") + 1) + ".tmp";
            if (!new File(path).exists()) {
                // When the file is not cached yet, the image loads through HttpHelper from the
                // server address and no file is read.
                HttpHelper.setImage(iv, HostSettings.CLOTHES_MANAGER + url, context);
                return;
            }
        }
        // Local members reach here with the url itself as the file path; a file that fails to
        // decode falls back to the default head.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap != null) {
            iv.setImageBitmap(bitmap);
        } else {
            iv.setImageResource(R.drawable.default_head);
        }
    }
}
