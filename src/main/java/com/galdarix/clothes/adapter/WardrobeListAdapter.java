/*
 * Renders wardrobe clothing rows with an image, a name built from level 1 and 2 properties, a type
 * line and an owner line. The type line's label is the name of the property PropertyDao returns
 * for key "2". The image comes from the host for items with isFlag() true and from a local file
 * path otherwise. With flag true each row shows ivEdit, which flips the item's choose state and
 * messages the handler with 10002 or 10003. setFlag only stores the value, so rows change after
 * the next redraw.
 */
package com.galdarix.clothes.adapter;

import com.galdarix.clothes.value.HostSettings;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdarix.clothes.R;
import com.galdarix.clothes.dao.PropertyDao;
import com.galdarix.clothes.service.model.ClothesInfo;
import com.galdarix.clothes.service.model.SysClothesProperty;
import com.galdarix.clothes.utl.HttpHelper;
import com.galdarix.clothes.value.StaticValue;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

public class WardrobeListAdapter extends BaseAdapter {

    private List<ClothesInfo> list;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Edit mode: true shows ivEdit and its selection listener on each row.
     */
    private boolean flag = false;
    private Handler handler;
    private PropertyDao propertyDao;

    /**
     * Does not call notifyDataSetChanged, so visible rows keep the old mode until they are
     * redrawn.
     */
    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public WardrobeListAdapter(Context context, List<ClothesInfo> list, boolean flag, Handler handler) {
        this.context = context;
        this.list = list;
        this.inflater = LayoutInflater.from(context);
        this.flag = flag;
        this.handler = handler;
        propertyDao = new PropertyDao(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * Returns null for any position; callers needing the item must read their own list.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // The holder is reused with convertView, but its child views are looked up again on every
        // call.
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.wardrobe_list_item, null);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        vh.iv = (ImageView) convertView.findViewById(R.id.iv);
        vh.tvName = (TextView) convertView.findViewById(R.id.tv_name);
        vh.tvType = (TextView) convertView.findViewById(R.id.tv_type);
        vh.tvOwner = (TextView) convertView.findViewById(R.id.tv_owner);
        vh.ivEdit = (ImageView) convertView.findViewById(R.id.iv_edit);
        final ClothesInfo info = list.get(position);
        if (info.isFlag()) {
            // The host and image path are concatenated without a separator.
            HttpHelper.setImage(vh.iv, HostSettings.CLOTHES_MANAGER + info.getClothesInfoImageUrl(),context);
        } else {
            vh.iv.setImageBitmap(getLoacalBitmap(info.getClothesInfoImageUrl()));
        }
        List<SysClothesProperty> sysClothesPropertieList = info.getSysClothesPropertieList();
        String name = "", type = "";
        String typeParent="";
        // A level 1 name replaces name, and a level 2 name is appended. For example, "Red" then
        // "Shirt" gives "RedShirt", while "Shirt" then "Red" leaves "Red". type takes the level 2
        // name even when it equals StaticValue.no_has.
        for (int i = 0; i < sysClothesPropertieList.size(); i++) {
            SysClothesProperty property = sysClothesPropertieList.get(i);
            if (property.getClothesPropertyLevel() == 1) {
                if (!StaticValue.no_has.equals(property.getClothesPropertyName())) {
                    name = "" + property.getClothesPropertyName();
                }
            }
            if (property.getClothesPropertyLevel() == 2) {
                if (!StaticValue.no_has.equals(property.getClothesPropertyName())) {
                    name += property.getClothesPropertyName();
                }
                type = "" + property.getClothesPropertyName();
                // Looked up through the DAO for each level 2 property of every row; its name
                // becomes the type line's label.
                SysClothesProperty model = propertyDao.getPropertyModel("2");
                typeParent=model.getClothesPropertyName();
            }
        }
        if (name == null || "".equals(name)) {
            name = "未知";
        }
        vh.tvName.setText(name + "");
        vh.tvType.setText(typeParent+"：" + type);
        // Rows without a family member get a fixed fallback owner text.
        if (info.getFamilyMember() != null) {
            vh.tvOwner.setText("归属：" + info.getFamilyMember().getFamilyMemberName());
        } else {
            vh.tvOwner.setText("归属未提供");
        }
        if (flag) {
            vh.ivEdit.setVisibility(View.VISIBLE);
            if (info.isChoose()) {
                vh.ivEdit.setBackgroundResource(R.drawable.edit_sel);
            } else {
                vh.ivEdit.setBackgroundResource(R.drawable.edit_nor);
            }
            // vh is assigned in two branches, so a single-assignment copy is needed for the
            // listener to capture it.
            final ViewHolder holderRef=vh;
            vh.ivEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (info.isChoose()) {
                        info.setChoose(false);
                        holderRef.ivEdit.setBackgroundResource(R.drawable.edit_nor);
                        // 10003 signals deselect and 10002 select; choose is flipped before the
                        // message is sent.
                        handler.sendEmptyMessage(10003);
                    } else {
                        info.setChoose(true);
                        holderRef.ivEdit.setBackgroundResource(R.drawable.edit_sel);
                        handler.sendEmptyMessage(10002);
                    }
                }
            });
        } else {
            vh.ivEdit.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Decodes the file at url into a bitmap. Returns null for a null url, when an IOException is
     * thrown (a missing file included), or when decoding fails.
     */
    public Bitmap getLoacalBitmap(String url) {
        Bitmap bmp = null;
        if (url != null) {
            try {
                FileInputStream fis = new FileInputStream(url);
                bmp = BitmapFactory.decodeStream(fis);
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("shigb", "no found");
            }
        }
        return bmp;
    }

    class ViewHolder {
        private ImageView iv, ivEdit;
        private TextView tvName, tvType, tvOwner;
    }
}
