/*
 * Builds its content in code: a white vertical layout with a padded title line above a list that
 * uses the caller's adapter. It fills the screen, is focusable, closes on outside touches and dims
 * what lies behind. Row clicks are forwarded to its own listener when one is set.
 */
package com.lzy.imagepicker.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 文件夹列表弹窗：顶部是当前文件夹名，下面是文件夹列表。
 */
public class FolderPopUpWindow extends PopupWindow implements AdapterView.OnItemClickListener {

    private ListView listView;
    private TextView selectedName;
    /**
     * May be null; row clicks are dropped then.
     */
    private OnItemClickListener onItemClickListener;

    public FolderPopUpWindow(Context context, BaseAdapter adapter) {
        super(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        selectedName = new TextView(context);
        selectedName.setPadding(30, 30, 30, 30);
        content.addView(selectedName);
        listView = new ListView(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        content.addView(listView);
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Being focusable routes the back key to the popup.
        setFocusable(true);
        setOutsideTouchable(true);
        // Half-transparent black fills the area around the content and dims the screen behind.
        setBackgroundDrawable(new ColorDrawable(0x80000000));
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    //底部留出 marginPx 给底栏
    public void setMargin(int marginPx) {
        // Padding at the bottom of the content keeps the list above the bottom bar, since the
        // popup fills the full height.
        getContentView().setPadding(0, 0, 0, marginPx);
    }

    /**
     * Scrolls the list to the row at this index.
     */
    public void setSelection(int selection) {
        listView.setSelection(selection);
    }

    public void setSelected_name(String name) {
        selectedName.setText(name);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(adapterView, view, position, l);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(AdapterView<?> adapterView, View view, int position, long l);
    }
}
