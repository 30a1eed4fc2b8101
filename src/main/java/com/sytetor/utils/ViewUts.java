/*
 * Null-tolerant helpers for setting view text and for joining strings.
 */
package com.sytetor.utils;

import android.widget.EditText;
import android.widget.TextView;

public class ViewUts {
    public static void setTvText(TextView tv,String s){
        if(tv != null){
            // A null string clears the view, and a null view is skipped.
            if(s==null){
                tv.setText("");
            }else{
                tv.setText(s);
            }
        }
    }
    public static void setEdText(EditText ed,String s){
        if(ed != null){
            // Same rule as setTvText: a null string clears the field.
            if(s==null){
                ed.setText("");
            }else{
                ed.setText(s);
            }
        }
    }

	/**
	 * 循环参数列表中的每个字符串，拼接成一个字符串，null 以空格代替
	 */
	public static String appendS(String... strings){
		StringBuffer sb = new StringBuffer();
		// Example: appendS("a", null, "b") gives "a b", and calling it with no arguments gives "".
		for (String s:strings){
			if(s!=null){
				sb.append(s);
			}else{
				sb.append(" ");
			}
		}
		return new String(sb);
	}
}
