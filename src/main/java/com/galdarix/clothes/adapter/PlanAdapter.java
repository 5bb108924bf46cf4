/*
 * Shows clothing items as rows with a name, care method, care supplies and care time built from
 * each item's property list, plus an image loaded from the remote host or from a local file. Each
 * row's toggle button switches the item's maintenance mode. Items with isFlag() true go through
 * HttpHelper to the server, and the rest go through ClothManagerDao. On success the row collapses
 * and its item leaves the list. The list is also the ArrayAdapter's backing list, so deleteCell's
 * removal changes what getItem and getCount return after notifyDataSetChanged. When flag is true
 * the toggle is hidden and a select icon flips each item's choose state, messaging the outer
 * handler instead.
 */
package com.galdarix.clothes.adapter;

import com.galdarix.clothes.value.HostSettings;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.galdarix.clothes.R;
import com.galdarix.clothes.dao.ClothManagerDao;
import com.galdarix.clothes.service.model.ClothesInfo;
import com.galdarix.clothes.service.model.SysClothesProperty;
import com.galdarix.clothes.utl.HttpHelper;
import com.galdarix.clothes.utl.Util;
import com.galdarix.clothes.value.StaticValue;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlanAdapter extends ArrayAdapter<ClothesInfo> {
    /**
     * "what" codes passed to connectUrl; the response handler acts only on OPEN_OR_CLOSE_SU, and
     * an OPEN_OR_CLOSE_ER message skips the switch and goes straight to super.handleMessage.
     */
    public static final int OPEN_OR_CLOSE_SU = 1001;
    public static final int OPEN_OR_CLOSE_ER = 1002;
    /**
     * Collapse animation length in milliseconds.
     */
    static final int ANIMATION_DURATION = 200;
    private Context context;
    /**
     * Selection mode: true shows ivSelect and hides btnClose on every row, false does the reverse.
     */
    private boolean flag = false;
    private Handler handler;
    /**
     * Which mode this list shows: 1 draws turn_on and requests mode 0, any other value draws
     * turn_off and requests mode 1.
     */
    private int mark;
    private List<ClothesInfo> list;
    private Gson gson;
    private ClothManagerDao cmd;
    /**
     * Replaced with a new helper on each remote toggle click.
     */
    private HttpHelper http;

    public PlanAdapter(Context context, int resource, boolean flag, Handler handler, List<ClothesInfo> list, int mark) {
        super(context, resource, list);
        this.context = context;
        this.flag = flag;
        this.handler = handler;
        this.list = list;
        this.mark = mark;
        gson = new Gson();
        cmd = new ClothManagerDao(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ClothesInfo info = getItem(position);
        View view;
        // A view collapsed by deleteCell is GONE with its height shrunk, so it is flagged
        // needInflate and a fresh row is inflated instead of reusing it.
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_plan, null);
            setViewHolder(view);
        } else {
            if (((ViewHolder) convertView.getTag()).needInflate) {
                view = LayoutInflater.from(context).inflate(R.layout.item_plan, parent, false);
                setViewHolder(view);
            } else {
                view = convertView;
            }
        }
        final ViewHolder holder = (ViewHolder) view.getTag();
        // Level 1 and 2 names are joined into the display name, and levels 6, 7 and 8 set type,
        // supplies and time, with a later entry of the same level overwriting an earlier one.
        // Null, empty and StaticValue.no_has values are skipped only for levels 1 and 2. Example:
        // level 1 "Red" then level 2 "Shirt" gives "Red Shirt", and the reverse order gives
        // "ShirtRed ".
        String name = "", type = "", thing = "", time = "";
        for (int i = 0; i < info.getSysClothesPropertieList().size(); i++) {
            SysClothesProperty scp = info.getSysClothesPropertieList().get(i);
            switch (scp.getClothesPropertyLevel()) {
                case 1:
                    if (scp.getClothesPropertyName() != null && !"".equals(scp.getClothesPropertyName())
                            && !StaticValue.no_has.equals(scp.getClothesPropertyName())) {
                        name += (scp.getClothesPropertyName() + " ");
                    }
                    break;
                case 2:
                    if (scp.getClothesPropertyName() != null && !"".equals(scp.getClothesPropertyName())
                            && !StaticValue.no_has.equals(scp.getClothesPropertyName())) {
                        name += scp.getClothesPropertyName();
                    }
                    break;
                case 8:
                    time = scp.getClothesPropertyName();
                    break;
                case 6:
                    type = scp.getClothesPropertyName();
                    break;
                case 7:
                    thing = scp.getClothesPropertyName();
                    break;
            }
        }
        Log.e("liub", "name == " + name);
        // Reached when no level 1 or 2 property added text, so a fixed fallback label is shown.
        if (name == null || "".equals(name)) {
            name = "未知";
        }
        holder.tvName.setText(name + "");
        holder.tvType.setText("保养方式：" + type);
        holder.tvThings.setText("保养用品：" + thing);
        holder.tvTime.setText("保养时间：" + time);
        final View itemView = view;
        // Remote images use the host, "/" and the image path; local ones treat the path as a file,
        // and a null bitmap from getLoacalBitmap leaves the icon blank.
        if (info.isFlag()) {// 网络加载
            HttpHelper.setImage(holder.icon, HostSettings.CLOTHES_MANAGER + "/" + info.getClothesInfoImageUrl(), context);
        } else {// 本地加载
            holder.icon.setImageBitmap(getLoacalBitmap(info.getClothesInfoImageUrl()));
        }
        if (mark == 1) {
            holder.btnClose.setBackgroundResource(R.drawable.turn_on);
        } else {
            holder.btnClose.setBackgroundResource(R.drawable.turn_off);
        }
        // The listener captures this row's item and view, and deleteCell removes that item from the
        // list.
        holder.btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (info.isFlag()) {
                    if (Util.isNetworkAvailable(context)) {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("clothesid", info.getClothesInfoId() + "");
                        // The request asks for the opposite of the list's mode: mark 1 sends 0,
                        // anything else sends 1.
                        if (mark == 1) {
                            params.put("maintenancemode", 0 + "");
                        } else {
                            params.put("maintenancemode", 1 + "");
                        }
                        // Created inside onClick on the UI thread, so this Handler binds to that
                        // thread's looper and its callback can touch holder and itemView.
                        http = new HttpHelper(context, new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                Log.e("liub", "su -- " + msg.obj);
                                switch (msg.what) {
                                    case OPEN_OR_CLOSE_SU:
                                        // The body is parsed as a Message. A null code or an
                                        // unrecognized code shows the error string, 500 shows the
                                        // server's jsonData, and only 0 counts as success.
                                        String result = msg.obj.toString();
                                        com.galdarix.clothes.service.model.Message m = gson.fromJson(result,
                                                com.galdarix.clothes.service.model.Message.class);
                                        if (m.getCode() == null) {
                                            Toast.makeText(context,
                                                    context.getResources().getString(R.string.plan_et_er),
                                                    2000).show();
                                        } else if (m.getCode() == 500) {
                                            Toast.makeText(context, "" + m.getJsonData(), 2000)
                                                    .show();
                                        } else if (m.getCode() == 0) {
                                            Toast.makeText(context,
                                                    context.getResources().getString(R.string.plan_et_su),
                                                    2000).show();
                                            // Flips the drawable to the opposite state before the
                                            // row collapses away.
                                            switch (mark) {
                                                case 0:
                                                    holder.btnClose.setBackgroundResource(R.drawable.turn_on);
                                                    break;
                                                case 1:
                                                    holder.btnClose.setBackgroundResource(R.drawable.turn_off);
                                                    break;
                                            }
                                            deleteCell(itemView, info);
                                        } else {
                                            Toast.makeText(context,
                                                    context.getResources().getString(R.string.plan_et_er),
                                                    2000).show();
                                        }
                                        break;
                                }
                                super.handleMessage(msg);
                            }
                        });
                        http.connectUrl(HostSettings.CLOTHES_MANAGER + "/api/clothes/maintenancemode", params,
                                OPEN_OR_CLOSE_SU, OPEN_OR_CLOSE_ER);
                    } else {
                        Toast.makeText(context, "请检查网络", 2000).show();
                    }
                } else {
                    // The mode is written to the in-memory item before the DAO call, so it stays
                    // changed even when upDataClothCode returns false.
                    if (mark == 1) {
                        info.setClothesInfoMaintenanceMode(0);
                    } else {
                        info.setClothesInfoMaintenanceMode(1);
                    }
                    // This local flag shadows the selection-mode field only within this block.
                    boolean flag = cmd.upDataClothCode(info);
                    if (flag) {
                        switch (mark) {
                            case 0:
                                holder.btnClose.setBackgroundResource(R.drawable.turn_on);
                                break;
                            case 1:
                                holder.btnClose.setBackgroundResource(R.drawable.turn_off);
                                break;
                        }
                        deleteCell(itemView, info);
                    } else {
                        Toast.makeText(context, "修改失败", 2000).show();
                    }
                }
            }
        });
        if (flag) {
            holder.ivSelect.setVisibility(View.VISIBLE);
            if (info.isChoose()) {
                holder.ivSelect.setBackgroundResource(R.drawable.edit_sel);
            } else {
                holder.ivSelect.setBackgroundResource(R.drawable.edit_nor);
            }
            // The select icon flips choose and tells the outer handler: what 1000 when selecting,
            // 1001 when deselecting.
            holder.ivSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (info.isChoose()) {
                        holder.ivSelect.setBackgroundResource(R.drawable.edit_nor);
                        info.setChoose(false);
                        handler.sendEmptyMessage(1001);
                    } else {
                        holder.ivSelect.setBackgroundResource(R.drawable.edit_sel);
                        info.setChoose(true);
                        handler.sendEmptyMessage(1000);
                    }
                }
            });
            holder.btnClose.setVisibility(View.GONE);
        } else {
            holder.btnClose.setVisibility(View.VISIBLE);
            holder.ivSelect.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Caches the row's child views in its tag and clears needInflate so the new view can be reused
     * later.
     */
    private void setViewHolder(View convertView) {
        ViewHolder holder = new ViewHolder();
        holder.icon = (ImageView) convertView.findViewById(R.id.iv_img);
        holder.btnClose = (Button) convertView.findViewById(R.id.btn_close);
        holder.ivSelect = (ImageView) convertView.findViewById(R.id.iv_select);
        holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
        holder.tvType = (TextView) convertView.findViewById(R.id.tv_type);
        holder.tvThings = (TextView) convertView.findViewById(R.id.tv_thing);
        holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
        holder.needInflate = false;
        convertView.setTag(holder);
    }

    /**
     * Collapses the row, then removes its item and refreshes. The collapsed view is
     * marked needInflate so getView never reuses it.
     */
    private void deleteCell(final View v, final ClothesInfo item) {
        Animation.AnimationListener al = new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation arg0) {
                // Removal waits for the animation to end so the row visibly shrinks first;
                // notifyDataSetChanged then rebinds rows from the shortened list.
                list.remove(item);
                ViewHolder vh = (ViewHolder) v.getTag();
                vh.needInflate = true;
                notifyDataSetChanged();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        };
        collapse(v, al);
    }

    private void collapse(final View v, Animation.AnimationListener al) {
        // Height is read once, then shrinks linearly with time. For example, 120 px at
        // interpolatedTime 0.5 gives 120 - 60 = 60. At exactly 1 the view is set GONE instead of
        // to height 0.
        final int intialHeight = v.getMeasuredHeight();
        Animation anim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    v.getLayoutParams().height = intialHeight - (int) (intialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        if (al != null) {
            anim.setAnimationListener(al);
        }
        anim.setDuration(ANIMATION_DURATION);
        v.startAnimation(anim);
    }

    /**
     * Decodes the file at url into a bitmap. Returns null when url is null, when opening or
     * reading throws an IOException (a missing file included), or when BitmapFactory cannot decode
     * the data.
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

    /**
     * needInflate is set by deleteCell and read by getView to keep collapsed views out of reuse.
     */
    class ViewHolder {
        private ImageView icon, ivSelect;
        private TextView tvName, tvType, tvThings, tvTime;
        public boolean needInflate;
        private Button btnClose;
        private boolean opFlag = false, selFlag = false;
    }
}
