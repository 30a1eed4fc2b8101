package com.example.uad.advertisingcontrol.Model;

/**
 *  PostDemo 登录请求的响应：只读返回码和返回信息
 */
public class RefreshModel extends BaseImpData {
}
