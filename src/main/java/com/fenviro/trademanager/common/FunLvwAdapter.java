/*
 * ListView adapter that renders a list of Fun rows, styling title rows as section headers and item
 * rows by their type and value. getView reuses row views through a ViewHolder, so both branches
 * reset the name color and size, the icon and the divider of a recycled view. Item content shows
 * only for a switch whose state ApiManager reports as disabled, or an extra command with non-empty
 * text. Every other item keeps its row but hides the inner itemView.
 */
package com.fenviro.trademanager.common;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenviro.trademanager.R;
import com.fenviro.trademanager.api.ApiManager;
import com.fenviro.trademanager.ui.UiUtils;

import java.util.List;

public class FunLvwAdapter extends BaseAdapter {

    private Context context;
    private List<Fun> mList;
    /**
     * Read once from resources at construction; disabled text is plain gray.
     */
    private int colorNormal;
    private int colorMain;
    private int colorDisabled;

    public FunLvwAdapter(Context context, List<Fun> list) {
        this.context = context;
        this.mList = list;
        colorNormal = ContextCompat.getColor(context, R.color.text_normal);
        colorMain = ContextCompat.getColor(context, R.color.main);
        colorDisabled = Color.GRAY;
    }

    @Override
    public int getCount() {
        return mList != null ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Child views are looked up once per new row and cached in its tag for later reuse.
            convertView = LayoutInflater.from(context).inflate(R.layout.lv_item_fun, null);
            holder.itemView = convertView.findViewById(R.id.itemView);
            holder.mDivider = convertView.findViewById(R.id.mDivider);
            holder.iv_icon = convertView.findViewById(R.id.iv_icon);
            holder.tv_name = convertView.findViewById(R.id.tv_name);
            holder.tv_state = convertView.findViewById(R.id.tv_state);
            holder.tv_data = convertView.findViewById(R.id.tv_data);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Fun fun = mList.get(position);
        holder.tv_name.setText(fun.name);
        if(fun.isTitle){
            holder.tv_name.setTextColor(colorMain);
            holder.tv_name.setTextSize(15);
            holder.iv_icon.setVisibility(View.VISIBLE);
            holder.iv_icon.setImageResource(fun.icon);
            holder.tv_state.setVisibility(View.GONE);
            holder.tv_data.setVisibility(View.GONE);
            // Title divider: 10 tall and full width, set through the params, then requestLayout
            // makes the recycled view remeasure.
            holder.mDivider.getLayoutParams().height = UiUtils.dip2px(context, 10);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.mDivider.getLayoutParams();
            params.height = UiUtils.dip2px(context, 10);
            params.leftMargin = 0;
            params.rightMargin = 0;
            holder.mDivider.requestLayout();
            holder.itemView.setVisibility(View.VISIBLE);
        }else{
            holder.tv_name.setTextColor(colorNormal);
            holder.tv_name.setTextSize(14);
            holder.iv_icon.setVisibility(View.GONE);
            holder.iv_icon.setImageResource(0);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.mDivider.getLayoutParams();
            // Item divider: a 0.5 line inset 10 on each side, all in the units dip2px takes.
            params.height = UiUtils.dip2px(context, 0.5f);
            params.leftMargin = UiUtils.dip2px(context, 10);
            params.rightMargin = UiUtils.dip2px(context, 10);
            holder.mDivider.requestLayout();
            switch (fun.type) {
                case Fun.TYPE_SWITCH_NORMAL:
                case Fun.TYPE_SWITCH_SETTINGS:
                    holder.tv_state.setVisibility(View.VISIBLE);
                    holder.tv_data.setVisibility(View.GONE);
                    // A null or non-Integer value shows empty state text and hides the row
                    // content.
                    if(fun.value instanceof Integer){
                        final boolean disabled = ApiManager.isStateDisabled((Integer) fun.value);
                        // The state text is a 2x2 choice: TYPE_SWITCH_NORMAL shows disabled or
                        // enabled, and TYPE_SWITCH_SETTINGS shows hidden or show. A settings
                        // switch that ApiManager reports disabled gets list_state_hidden in gray,
                        // and its content stays visible.
                        final int stateRes = fun.type == Fun.TYPE_SWITCH_NORMAL
                                ? (disabled ? R.string.list_state_disabled : R.string.list_state_enabled)
                                : (disabled ? R.string.list_state_hidden : R.string.list_state_show);
                        holder.tv_state.setText(stateRes);
                        holder.tv_state.setTextColor(disabled ? colorDisabled : colorMain);
                        // Only disabled switches keep itemView visible; enabled ones are
                        // collapsed.
                        holder.itemView.setVisibility(disabled ? View.VISIBLE : View.GONE);
                    }else{
                        holder.tv_state.setText("");
                        holder.itemView.setVisibility(View.GONE);
                    }
                    break;
                // Online commands and any unknown type are collapsed; their state and data views
                // keep whatever the recycled view had, unseen because the container is gone.
                case Fun.TYPE_COMMAND_ONLINE:
                default:
                    holder.itemView.setVisibility(View.GONE);
                    break;
                case Fun.TYPE_COMMAND_EXTRA:
                    String data = null;
                    if (fun.value instanceof String) {
                        data = (String)fun.value;
                    }
                    // A null, non-String or empty value sets the no_fun_value text in gray, but
                    // the row content stays collapsed.
                    if (data == null || data.isEmpty()) {
                        holder.tv_state.setVisibility(View.VISIBLE);
                        holder.tv_data.setVisibility(View.GONE);
                        holder.tv_state.setText(R.string.no_fun_value);
                        holder.tv_state.setTextColor(Color.GRAY);
                        holder.itemView.setVisibility(View.GONE);
                    } else {
                        holder.tv_state.setVisibility(View.GONE);
                        holder.tv_data.setVisibility(View.VISIBLE);
                        holder.tv_data.setText(data);
                        holder.itemView.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
        return convertView;
    }

    /**
     * Only swaps the reference; the caller must call notifyDataSetChanged for the list to redraw.
     */
    public void setList(List<Fun> list){
        this.mList = list;
    }

    /**
     * Per-row cache of child views, stored as the row view's tag.
     */
    class ViewHolder {
        ViewGroup itemView;
        View mDivider;
        ImageView iv_icon;
        TextView tv_name;
        TextView tv_state;
        TextView tv_data;
    }
}
