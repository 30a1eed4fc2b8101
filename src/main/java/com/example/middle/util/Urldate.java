/*
 * Holds the update-server API endpoint URLs. Each endpoint is built once, at class load, by
 * appending an action name to BASE_URL.
 */
package com.example.middle.util;

public class Urldate {
    public static  String BASE_URL = "http://update.example:81/index.php?m&c=api&a=";
    //APP版本检测
    public static  String checkUrl =BASE_URL+"update_app_ver";
    public static  String upDateSusser =BASE_URL+"update_ver_log";
    public static  String is_update_ver_sucess = BASE_URL+"is_update_ver_sucess";
    public static  String sign_log_list = BASE_URL+"sign_log_list";
}
