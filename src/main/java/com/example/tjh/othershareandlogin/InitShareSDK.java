/*
 * Starts the MobSDK sharing library with the given context.
 */
package com.example.tjh.othershareandlogin;

import android.content.Context;

import com.mob.MobSDK;

//分享初始化
public class InitShareSDK {

    public void init(Context context){
        MobSDK.init(context);
    }
}
