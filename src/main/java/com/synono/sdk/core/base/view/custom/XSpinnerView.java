/*
 * Provides a dropdown picker: a row showing the selected text and an arrow, which on tap opens a
 * popup list built from dataList. Each open builds a new popup and adapter, passing the current
 * data, the delete-button flag and the two inner listeners. The adapter reports selections and
 * deletions to those inner listeners, which update the selected position, text and list height,
 * then forward the event to the listeners set by the caller, if any. Setters return this so calls
 * can be chained before the first open.
 */
package com.synono.sdk.core.base.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.synono.sdk.openapi.base.open.adapter.XSpinnerListAdapter;
import com.synono.sdk.openapi.base.open.utils.ResourcesUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class XSpinnerView extends LinearLayout {
    public TextView contentTv;
    public ImageView arrowIv;
    public ListView listView;
    public View contentView;
    public PopupWindow popupWindow = null;
    public XSpinnerListAdapter listAdapter;
    /**
     * Each entry maps "item_content" to its text and "item_selected" to a Boolean flag.
     */
    public List<Map<String, Object>> dataList = new ArrayList<>();
    public boolean deleteItemViewIsShowed;
    /**
     * Rows shown before the list stops growing and gets a fixed height; as a float it can show
     * part of a row, so 3.5 shows three and a half rows.
     */
    public float maxFixItemCount = 3;
    /**
     * Index into dataList: addDatas resets it to 0, selectItem sets it and deleteItem shifts it;
     * it stays 0 even when the list is empty.
     */
    public int selectedPosition;
    public XSpinnerListAdapter.OnSpinnerItemSelectedListener itemSelectedListener;
    public XSpinnerListAdapter.OnDeleteItemClickListener deleteItemClickListener;
    public XSpinnerListAdapter.OnSpinnerItemSelectedListener innerItemSelectedListener = (view, position, content) -> selectItem(view, position, content);
    public XSpinnerListAdapter.OnDeleteItemClickListener innerDeleteItemClickListener = (deletePosition, currentContent, remainCount) ->
            deleteItem(deletePosition, currentContent, remainCount);

    public XSpinnerView(Context context) {
        this(context, null);
    }

    public XSpinnerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XSpinnerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    public void initView() {
        View root = LayoutInflater.from(getContext()).inflate(ResourcesUtils.getLayoutId(getContext(), "jy_sdk_spinner_view_layout")
                , this, true);

        contentTv = root.findViewById(ResourcesUtils.getViewID(getContext(), "jy_sdk_spinner_view_contentTv"));
        arrowIv = root.findViewById(ResourcesUtils.getViewID(getContext(), "jy_sdk_spinner_view_arrowIv"));

        // The whole row is the click target, and each click builds a new popup.
        setOnClickListener(v -> onContentClick(v));
    }

    private void onContentClick(View v) {
        showPopWindow();
    }

    private void initPopWindow() {
        contentView = LayoutInflater.from(getContext()).inflate(ResourcesUtils.getLayoutId(getContext(), "jy_sdk_spinner_view_listview_layout"),
                null, false);
        listView = contentView.findViewById(ResourcesUtils.getViewID(getContext(), "jy_sdk_spinner_view_listview"));

        // The delete flag is read here, so showItemDeleteView takes effect at the next open.
        listAdapter = new XSpinnerListAdapter(getContext(), dataList, deleteItemViewIsShowed, innerItemSelectedListener, innerDeleteItemClickListener);

        listView.setAdapter(listAdapter);

        // Uses getWidth, so the list matches the spinner's width only once the spinner has been
        // laid out; before that the width is 0.
        autoAdapterListHeight();

        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(ResourcesUtils.getStyleId(getContext(), "jy_sdk_popupwindow_animation"));

        popupWindow.setOnDismissListener(() -> onPopupDismissed());
    }

    private void onPopupDismissed() {
        // Dropping the reference makes closePopWindow do nothing until the next open; the arrow is
        // reset here whatever dismissed the popup.
        popupWindow = null;
        if (null != arrowIv) {
            arrowIv.setImageResource(ResourcesUtils.getDrawableId(getContext(), "jy_sdk_icon_arrow_down"));
        }
    }

    private void autoAdapterListHeight() {
        if (null != listView && listAdapter != null) {
            ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
            layoutParams.width = getWidth();

            final int totalCount = listAdapter.getCount();

            if (totalCount > 0) {
                // Only row 0 is measured, with no size limit, and its height stands for every row.
                // With rows of 120 pixels and a limit of 3, five items give a height of 360 and
                // two items wrap their content.
                View view = listAdapter.getView(0, null, this);
                if (view != null) {
                    view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    int childHeight = view.getMeasuredHeight();

                    // Height is only adjusted when the first item could be measured
                    if (totalCount <= maxFixItemCount) {
                        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    } else {
                        layoutParams.height = (int) (childHeight * maxFixItemCount);
                    }
                }
            }

            // Written back even when the list is empty, so the width update still applies.
            listView.setLayoutParams(layoutParams);
        }
    }

    private void showPopWindow() {
        initPopWindow();
        if (null != popupWindow) {
            popupWindow.showAsDropDown(this);
        }
        if (null != arrowIv) {
            // Points up while open; onPopupDismissed points it down again.
            arrowIv.setImageResource(ResourcesUtils.getDrawableId(getContext(), "jy_sdk_icon_arrow_up"));
        }
    }

    private void closePopWindow() {
        if (null != popupWindow) {
            popupWindow.dismiss();
        }
    }

    public XSpinnerView setMaxFixItemCount(float maxFixItemCount) {
        // Values below 1 are ignored and keep the previous limit.
        if (maxFixItemCount >= 1) {
            this.maxFixItemCount = maxFixItemCount;
        }
        return this;
    }

    /**
     * Replaces rather than appends: the list is cleared, the first entry is the only one marked
     * selected and its text is shown. With ["a","b"], "a" is selected and shown; with an empty
     * input the shown text is left as it was. datas must not be null.
     */
    public XSpinnerView addDatas(List<String> datas) {
        if (dataList != null) {
            dataList.clear();
        } else {
            dataList = new ArrayList<>();
        }

        for (String content : datas) {
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("item_content", content);
            map.put("item_selected", dataList.size() == 0);
            dataList.add(map);
        }
        selectedPosition = 0;
        if (dataList.size() > 0) {
            Map<String, Object> map = dataList.get(selectedPosition);
            if (null != contentTv && map != null) {
                contentTv.setText((CharSequence) map.get("item_content"));
            }
        }
        return this;
    }

    public XSpinnerView showItemDeleteView(boolean deleteItemViewIsShowed) {
        this.deleteItemViewIsShowed = deleteItemViewIsShowed;
        return this;
    }

    public XSpinnerView addSpinnerItemSelectedListener(XSpinnerListAdapter.OnSpinnerItemSelectedListener itemSelectedListener) {
        this.itemSelectedListener = itemSelectedListener;
        return this;
    }

    public XSpinnerView addDeleteItemClickListener(XSpinnerListAdapter.OnDeleteItemClickListener deleteItemClickListener) {
        this.deleteItemClickListener = deleteItemClickListener;
        return this;
    }

    private void selectItem(View view, int position, String currentContent) {
        // The popup is dismissed before the text changes and before the caller's listener runs.
        closePopWindow();
        selectedPosition = position;
        if (contentTv != null) {
            contentTv.setText(currentContent);
        }
        if (null != itemSelectedListener) {
            itemSelectedListener.onSpinnerItemSelected(view, position, currentContent);
        }
    }

    /**
     * Reads dataList as it is when the adapter reports the delete. The height is recomputed first
     * so the open list shrinks. If the removed entry was the selected one, selection falls back to
     * entry 0, which is marked selected only when contentTv exists; a selection below the removed
     * entry moves up with it. An empty list closes the popup
     * and clears the text.
     */
    private void deleteItem(int deletePosition, String currentContent, int remainCount) {
        autoAdapterListHeight();
        if (dataList.size() > 0) {
            if (selectedPosition == deletePosition) {
                selectedPosition = 0;
                Map<String, Object> map = dataList.get(0);
                if (null != contentTv && map != null) {
                    map.put("item_selected", true);
                    contentTv.setText((CharSequence) map.get("item_content"));
                }
            } else if (selectedPosition > deletePosition) {
                // Removing an entry at a lower index shifts the selection up: selected 3 with
                // entry 1 deleted becomes 2.
                selectedPosition--;
            }
        } else {
            closePopWindow();
            if (null != contentTv) {
                contentTv.setText("");
            }
        }

        // The caller's listener is told in every case, after local state is updated, with the
        // adapter's values passed through unchanged.
        if (null != deleteItemClickListener) {
            deleteItemClickListener.onSpinnerDeleteClick(deletePosition, currentContent, remainCount);
        }
    }
}
