/*
 * Holds the server endpoint addresses as static strings. Each one is made by appending a
 * ".module/action" suffix to the base address ID; there is also a format template for share links.
 */
package com.example.uad.advertisingcontrol.Util;

public class UrlDate {
    /**
     * Every endpoint below is computed from this value once, when the class initializes, so
     * reassigning ID later does not change them.
     */
    public static String ID = "http://m1.sample-host.example//api/v1";//请求地址
    /**
     * The suffix is joined to the base with a "." and no slash.
     */
    public static String ADDWORDS = ID +".words/addWords";//添加文案
    public static String UPLOADWORDSIMG = ID +".words/uploadWordsImg";//上传文案图片
    public static String UPLOADWORDSVIDEO = ID +".words/uploadWordsVideo";//上传文案视频
    public static String GETWORDSCATEGORY = ID +".wordscategory/getWordsCategory";//获取文案分类列表

    public static String LOGIN = ID +".index/login";//登录
    public static String REGISTER = ID +".index/register";//注册
    public static String UPDATEPWD = ID +".index/updatePwd";//修改/设置密码
    public static String PHONEGETCODE = ID +".index/phoneGetCode";//获取验证码

    public static String GETWORDSFORCATEGORY = ID +".words/getWordsForCategory";//不同分类的文案列表
    public static String GETWORDSDETAILSANDLIST = ID +".words/getWordsDetailsAndList";//查看其中一篇文案和推荐列表
    public static String GETCOMMENTSBYWORDS = ID +".words/getWordsDetailsAndList";//根据文案获取评论列表
    public static String LIKEWORDS = ID +".user/likeWords";//点赞文案
    public static String GETWORDSDETAILSBYID = ID + ".words/getWordsDetailsById";//根据id获取文案详情
    public static String GETCLICKRANK = ID + ".words/getClickRank";//查看点击排行榜
    public static String GETSHARERANK = ID + ".words/getShareRank";//查看分享排行榜
    public static String GETPRIVATESHARE = ID + ".words/getPrivateShare";//查看私房排行榜
    public static String COMMENTWORDS = ID + ".comment/commentWords";//评论文案
    public static String GETCOMMENTBYWORDS = ID + ".comment/getCommentsByWords";//获取文案下的评论列表
    public static String DELCOMMENT = ID + ".comment/delComment";//删除评论
    public static String ZANCOMMENT = ID + ".comment/zanComment";//点赞评论
    public static String GETMYINFO = ID + ".user/getMyInfo";//获取自己的信息
    public static String GETMYWORDS = ID + ".words/getMyWords";//获取自己的文案
    public static String GETMYLIKEWORDS = ID + ".words/getMyLikeWords";//获取自己赞过的文案
    public static String GETUSERINFO = ID + ".user/getUserInfo";//获取用户信息
    public static String LIKEUSER = ID + ".user/likeUser";//关注用户or取消关注
    public static String GETLIKESUSERS = ID + ".user/getLikesUsers";//获取我关注的用户列表
    public static String GETFANS = ID + ".user/getFans";//获取我的粉丝列表
    /**
     * UserWorksFragment calls this with user_id, page, size and the token added by getRequest.
     */
    public static String GETUSERWORDS = ID + ".words/getUserWords";//获取用户文案列表
    public static String GETUSERLIKEWORDS = ID + ".words/getUserLikeWords";//获取用户赞的文案列表
    public static String UPDATEHEADIMG = ID + ".user/updateHeadImg";//修改用户头像
    public static String GETMYFANSLOG = ID + ".news/getMyFansLog";//获取我的粉丝日志
    public static String GETZANMELOG = ID + ".news/getZanMeLog";//获取赞过我的日志
    public static String GETCOMMENTSRELATEDTOME = ID + ".news/getCommentsRelatedToMe";//获取关于我的评论日志
    public static String UPDATEMYINFO = ID + ".user/updateMyInfo";//修改我的用户信息
    public static String DELWORDS = ID + ".words/delWords";//删除我的文案
    public static String UPDATEMYWORDS = ID + ".words/updateMyWords";//修改我的文案
    public static String ADDFEEDBACK = ID + ".feedback/addFeedback";//添加反馈
    public static String UPLOADFEEDBACKVIDEO = ID + ".feedback/uploadFeedbackVideo";//上传反馈视频
    public static String UPLOADFEEDBACKIMG = ID + ".feedback/uploadFeedbackImg";//上传反馈截图
    public static String BINDDEVICE = ID + ".device/bindDevice";//绑定设备
    public static String GETUSERDEVICES = ID + ".device/getUserDevices";//获取设备列表
    public static String UNBINDDEVICE = ID + ".device/unBindDevice";//解绑设备
    public static String ADDSHARE = ID + ".shared/addShare";//添加分享
    /**
     * A String.format template with four positional arguments: %1$s and %2$s are path segments,
     * %3$s follows "timestamp=" and %4$s follows "utm_source=". It does not use ID, so changing
     * the base address leaves it unchanged.
     */
    public static String SHAREURL = "http://m1.sample-host.example/shared/%1$s/%2$s/timestamp=%3$s&utm_source=%4$s&utm_medium=android&app=aweme&from=singlemessage";//分享链接
}
