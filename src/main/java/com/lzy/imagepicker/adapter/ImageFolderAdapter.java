/*
 * ListView adapter over the folder list. Each row shows "name (count)" in the platform activated
 * list item, and the row at selectIndex is activated to mark the current folder. A null list is
 * treated as empty.
 */
package com.lzy.imagepicker.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lzy.imagepicker.bean.ImageFolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件夹列表：一行一个文件夹“名字 (数量)”，当前文件夹高亮。
 */
public class ImageFolderAdapter extends BaseAdapter {

    private Activity mActivity;
    private List<ImageFolder> imageFolders;
    private int selectIndex = 0;

    public ImageFolderAdapter(Activity activity, List<ImageFolder> folders) {
        mActivity = activity;
        imageFolders = folders != null ? folders : new ArrayList<ImageFolder>();
    }

    public void refreshData(List<ImageFolder> folders) {
        imageFolders = folders != null ? folders : new ArrayList<ImageFolder>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return imageFolders.size();
    }

    @Override
    public ImageFolder getItem(int position) {
        return imageFolders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The cast to TextView below holds because the root of this platform layout is a
            // TextView.
            convertView = LayoutInflater.from(mActivity).inflate(android.R.layout.simple_list_item_activated_1, parent, false);
        }
        ImageFolder folder = getItem(position);
        ((TextView) convertView).setText(folder.name + " (" + folder.images.size() + ")");
        // The activated state gives the highlight; every bind sets it, so recycled rows never keep
        // a stale highlight.
        convertView.setActivated(position == selectIndex);
        return convertView;
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    public void setSelectIndex(int i) {
        // Skips the refresh when the index is unchanged.
        if (selectIndex == i) return;
        selectIndex = i;
        notifyDataSetChanged();
    }
}
