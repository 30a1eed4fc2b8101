/*
 * Callbacks that report a list item moved between two positions or removed.
 */
package com.example.uad.advertisingcontrol.Adapter;

public interface ItemTouchHelperAdapter {

    //用于侦听移动和拖动事件的方法
    void OnItemMove(int fromPosition,int toPosition);

    //在项目从列表中删除时调用的方法
    void OnItemDismiss(int position);
}
