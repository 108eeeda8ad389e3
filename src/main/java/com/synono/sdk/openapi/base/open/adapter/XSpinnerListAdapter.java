/*
 * Backs a drop-down list whose rows are maps holding an item_content string and an item_selected
 * flag. getView builds each row once in code and rebinds its text, colour and click handlers on
 * every call. A row click rewrites the flag on every map so exactly one is true; a delete click
 * removes the map from the list. Both then refresh and notify. The constructor keeps the caller's
 * list reference, so changes on either side show after notifyDataSetChanged.
 */
package com.synono.sdk.openapi.base.open.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * 下拉列表适配器，每行显示内容和可选的删除按钮
 */
public class XSpinnerListAdapter extends BaseAdapter {

    public Context mContext;
    public List<Map<String, Object>> mDataList;
    public boolean mShowDeleteView;
    public OnSpinnerItemSelectedListener mItemSelectedListener;
    public OnDeleteItemClickListener mDeleteItemClickListener;

    /**
     * 选中某一行的回调
     */
    public interface OnSpinnerItemSelectedListener {

        void onSpinnerItemSelected(View view, int position, String item);

    }

    /**
     * 删除某一行的回调，回调时该行已从列表中移除
     */
    public interface OnDeleteItemClickListener {

        /**
         * @param position    被删除的下标
         * @param item        被删除的内容
         * @param remainCount 删除后剩余的条数
         */
        void onSpinnerDeleteClick(int position, String item, int remainCount);

    }

    public XSpinnerListAdapter(Context context, List<Map<String, Object>> dataList, boolean showDeleteView,
                               OnSpinnerItemSelectedListener itemSelectedListener, OnDeleteItemClickListener deleteItemClickListener) {
        this.mContext = context;
        this.mDataList = dataList;
        this.mShowDeleteView = showDeleteView;
        this.mItemSelectedListener = itemSelectedListener;
        this.mDeleteItemClickListener = deleteItemClickListener;
    }

    @Override
    public int getCount() {
        // A null list reads as empty, so an adapter built without data shows no rows.
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A non-null convertView is a row this method built earlier, so it can be cast and its two
        // children read by index.
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            // Sizes are in dp: 12dp padding and a 40dp minimum height, e.g. 36px and 120px at
            // density 3.
            float density = mContext.getResources().getDisplayMetrics().density;
            int padding = (int) (12 * density);
            row = new LinearLayout(mContext);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setMinimumHeight((int) (40 * density));
            TextView contentTv = new TextView(mContext);
            contentTv.setSingleLine();
            contentTv.setEllipsize(TextUtils.TruncateAt.END);
            contentTv.setTextSize(14);
            contentTv.setPadding(padding, 0, padding, 0);
            // Zero width with weight 1 lets the text take all the space the delete mark leaves,
            // cut off with an ellipsis when too long.
            row.addView(contentTv, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            TextView deleteTv = new TextView(mContext);
            deleteTv.setText("\u00d7");
            deleteTv.setTextSize(20);
            deleteTv.setTextColor(Color.GRAY);
            deleteTv.setGravity(Gravity.CENTER);
            deleteTv.setPadding(padding, 0, padding, 0);
            row.addView(deleteTv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        Map<String, Object> map = mDataList.get(position);
        final String content = (String) map.get("item_content");
        TextView contentTv = (TextView) row.getChildAt(0);
        contentTv.setText(content);
        // Only a map whose item_selected is Boolean TRUE shows the highlight colour; a missing or
        // non-Boolean value counts as not selected.
        contentTv.setTextColor(Boolean.TRUE.equals(map.get("item_selected")) ? 0xFFFC524D : 0xFF222222);
        View deleteTv = row.getChildAt(1);
        deleteTv.setVisibility(mShowDeleteView ? View.VISIBLE : View.GONE);
        // Both listeners are reset on every bind, so a recycled row never keeps the position of
        // the item it showed before.
        deleteTv.setOnClickListener(v -> onDeleteClick(position, content));
        row.setOnClickListener(v -> onItemClick(v, position, content));
        return row;
    }

    /**
     * 选中一行，更新选中标记
     */
    private void onItemClick(View view, int position, String content) {
        for (int i = 0; i < mDataList.size(); i++) {
            // Every map gets an explicit true or false, so any earlier selection is cleared.
            mDataList.get(i).put("item_selected", i == position);
        }
        notifyDataSetChanged();
        if (mItemSelectedListener != null) {
            mItemSelectedListener.onSpinnerItemSelected(view, position, content);
        }
    }

    /**
     * 先从列表中移除该行再回调，回调方读取到的是删除后的列表
     */
    private void onDeleteClick(int position, String content) {
        // A position no longer in the list, such as from a click on a row drawn before the list
        // shrank, is ignored.
        if (position >= mDataList.size()) return;
        mDataList.remove(position);
        notifyDataSetChanged();
        if (mDeleteItemClickListener != null) {
            // position is the index before removal, e.g. deleting index 1 of 3 reports position 1
            // and remainCount 2.
            mDeleteItemClickListener.onSpinnerDeleteClick(position, content, mDataList.size());
        }
    }
}
