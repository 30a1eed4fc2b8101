/*
 * Pulls the quoted values out of a flat JSON-like message by counting double quotes instead of
 * parsing JSON, and keeps the first six values as result and element_1 to element_5. Each
 * "key":"value" pair must add exactly four quotes, with no quotes inside keys or values, or the
 * count falls out of step. toString prints whichever values were found.
 */
package com.example.uad.advertisingcontrol.Model;

import java.util.ArrayList;
import java.util.List;

/**
 * 拆分接收的json串
 */
public class Data_mqtt {
    private static final String TAG = "MqttRequest";

    private String result;
    private String element_1;
    private String element_2;
    private String element_3;
    private String element_4;
    private String element_5;
    /**
     * Walks the text once: for {"result":"ok","a":"x"} the characters between the third and fourth
     * quote of each pair, ok and then x, become list entries 0 and 1.
     */
    public Data_mqtt(String callbackMsg) {
        List<String> list = new ArrayList<String>();
        // Quotes seen in the current pair, 0 to 4; keys sit between quotes 1 and 2 and are
        // skipped, as are colons, commas and braces.
        int flag  = 0;
        StringBuilder stringBuilder = new StringBuilder();

        for(int i = 0 ; i<callbackMsg.length() ; i++){
            if(callbackMsg.charAt(i) == '"'){
                flag++;
            }else{
                if (flag >=3){
                    stringBuilder.append(callbackMsg.charAt(i));
                }
            }

            // The fourth quote closes a value: store it and count the next pair from zero.
            if(flag == 4){
                list.add(stringBuilder.toString());
                flag =0 ;
                stringBuilder = new StringBuilder();
            }
        }
        // With fewer than four quotes in the message the list is empty and this throws
        // IndexOutOfBoundsException; entries past the sixth are dropped.
        result = list.get(0);

        // element_k is the list's entry k, present when the list holds more than k entries.
        if(list.size() >1){
            element_1 = list.get(1);
        }
        if(list.size() >2){
            element_2 = list.get(2);
        }
        if(list.size() >3){
            element_3 = list.get(3);
        }
        if(list.size() >4){
            element_4 = list.get(4);
        }
        if(list.size() >5){
            element_5 = list.get(5);
        }
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getElement_1() {
        return element_1;
    }

    public String getElement_2() {
        return element_2;
    }

    public String getElement_3() {
        return element_3;
    }

    public String getElement_4() {
        return element_4;
    }

    @Override
    public String toString() {
        // Null elements are left out, so the output lists only values the message supplied.
        String str =" result ["+result+"] ";

        if(element_1 != null){
            str += "  element_1 ["+element_1+"]  ";
        }

        if(element_2 != null){
            str += "  element_2 ["+element_2+"]  ";
        }

        if(element_3 != null){
            str += "  element_3 ["+element_3+"]  ";
        }

        if(element_4 != null){
            str += "  element_4 ["+element_4+"]  ";
        }

        if(element_5 != null){
            str += "  element_5 ["+element_5+"]  ";
        }
        return str;
    }

    public String getElement_5() {
        return element_5;
    }
}
