/*
 * Shows one bottom-bar tab: it inflates item_main_itembar into itself, takes the icon and label
 * from the tab_icon and tab_text XML attributes, and can paint itself with a highlight colour.
 */
package com.example.uad.advertisingcontrol.item;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.uad.advertisingcontrol.R;

/**
 * 重写底部菜单类
 */
public class Tab extends LinearLayout {
    //底部背景
    private LinearLayout item;
    //底部图片
    private ImageView Tab_icon;
    //底部文字
    private TextView Tab_name;

    public Tab(Context context, @Nullable AttributeSet attributeSet){
        super(context,attributeSet);
        //绑定布局
        LayoutInflater.from(context).inflate(R.layout.item_main_itembar,this,true);
        //findView
        Tab_icon=findViewById(R.id.Tab_icon);
        Tab_name=findViewById(R.id.Tab_name);
        // item is this same view, so setOnclick recolours the whole tab.
        item=this;
        //修改属性

        TypedArray typedArray=context.obtainStyledAttributes(attributeSet, R.styleable.Tab);
        if(typedArray != null){
            // If tab_icon is not set, equipment_ico is used; a missing tab_text makes getString
            // return null.
            Tab_icon.setImageResource(typedArray.getResourceId(R.styleable.Tab_tab_icon, R.mipmap.equipment_ico));
            Tab_name.setText(typedArray.getString(R.styleable.Tab_tab_text));
            // After recycle the TypedArray goes back to the pool, so it must not be read again.
            typedArray.recycle();

        }
    }
   public void setOnclick(){
        item.setBackgroundColor(getResources().getColor(R.color.cardView_color1));

   }
    public void reset(){
    }

}
