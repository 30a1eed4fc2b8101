/*
 * Shows one row of the "my" page: it inflates item_my_itembar, takes its icon and title from the
 * item_icon and item_title attributes, and handles touches itself. A press paints item_press_bg,
 * and a release or cancel restores white. On release it calls performClick, so an OnClickListener
 * set on the row still fires.
 */
package com.example.uad.advertisingcontrol.item;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.uad.advertisingcontrol.R;

/**
 *  我的页面列表项
 *
 */

public class myFragment_item extends LinearLayout {
    /**
     *
     * 列表项的标题
     * 列表项的图标
     * 列表项的提示文字
     * 是否显示提示文字
     * */

    private TextView title;
    private ImageView icon;
    private TextView notify;
    private boolean show_notify;
    /**
     * Points at this row itself, set in the constructor; every colour change goes through it.
     */
    myFragment_item item;
    @SuppressLint("ClickableViewAccessibility")
    public myFragment_item(Context context, @Nullable AttributeSet attrs) {
        super(context,attrs);
        //绑定布局
        LayoutInflater.from(context).inflate(R.layout.item_my_itembar,this,true);
        //findView
        item=this;
        icon=findViewById(R.id.bar_icon);
        title=findViewById(R.id.title_name);
        notify=findViewById(R.id.notify);
        // Starts white, the same colour that ACTION_UP and ACTION_CANCEL restore, so the row looks
        // the same before and after a touch.
        item.setBackgroundColor(getResources().getColor(R.color.white));
        // Makes the row clickable, so it takes touch events and click listeners.
        setClickable(true);

        TypedArray typedArray=context.obtainStyledAttributes(attrs, R.styleable.myFragment_item);
        if(typedArray != null){
            // If item_icon is not set, enter_icon is shown.
            int icon_src=typedArray.getResourceId(R.styleable.myFragment_item_item_icon, R.mipmap.enter_icon);
            icon.setImageResource(icon_src);
            String title_name=typedArray.getString(R.styleable.myFragment_item_item_title);
            title.setText(title_name);
            typedArray.recycle();

        }

    }

    /**
     * This override only passes on to super. It is the single entry point for clicks: onTouchEvent
     * reaches it on release, and accessibility clicks reach it too.
     */
    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true on ACTION_DOWN claims the gesture, so the later MOVE and UP events reach
        // this view. A cancelled gesture sends ACTION_CANCEL instead of ACTION_UP, which also
        // restores the colour.
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                item.setBackgroundColor(getResources().getColor(R.color.item_press_bg));
                return true;
            // Moving the finger keeps the pressed colour, and the event goes on to super.
            case MotionEvent.ACTION_MOVE:
            break;
            case MotionEvent.ACTION_UP:
                item.setBackgroundColor(getResources().getColor(R.color.white));
                // The click is fired here, after the colour is restored, before the UP event goes
                // on to super.
                performClick();
            break;
            case MotionEvent.ACTION_CANCEL:
                item.setBackgroundColor(getResources().getColor(R.color.white));
            break;
        }
        return super.onTouchEvent(event);
    }
}
