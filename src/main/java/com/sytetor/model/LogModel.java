/*
 * Holds one log record as plain strings: who collected it, where and when, the device's identity,
 * screen, state and timing, the run batch, and event and error details. Every field is a String,
 * so numeric and flag values such as coordinates, sizes or status codes are stored as text, with
 * no parsing or checks. A record can be filled in one step through the all-arguments constructor,
 * or built empty and filled through setters. It implements Serializable, so instances can pass
 * through Java serialization.
 */
package com.sytetor.model;

import java.io.Serializable;

public class LogModel implements Serializable{
	
	/**
	 * Leaves every field null; each one stays null until its setter runs.
	 */
	public  LogModel(){
		
	}

	// version is accepted but not stored
	public LogModel(
			 String user_id, String emp_no, String latitude, String longitude, String type, String is_real_time,
			 String ip, String sign_date,
			String device_id, String device_name, String device_server_ip, String device_key, String device_ontime,
			String device_offtime, String device_width, String device_height, String device_mac, String device_isactive_admin,
			String device_app_ver, String device_local_time, String device_is_autoon, String device_status, String device_err_msg,
			String device_event_desc, String batch_no, String batch_seq, String device_event_content, String device_err_content,
			String application, String version) {
		// Arguments are stored with no checks, so nulls and empty strings are kept as given.
		// Callers must pass all 30 arguments in this exact order: every one is a String, so two
		// swapped values still compile and silently land in the wrong fields.
		this.user_id = user_id;
		this.emp_no = emp_no;
		this.latitude = latitude;
		this.longitude = longitude;
		this.type = type;
		this.is_real_time = is_real_time;
		this.ip = ip;
		this.sign_date = sign_date;
		this.device_id = device_id;
		this.device_name = device_name;
		this.device_server_ip = device_server_ip;
		this.device_key = device_key;
		this.device_ontime = device_ontime;
		this.device_offtime = device_offtime;
		this.device_width = device_width;
		this.device_height = device_height;
		this.device_mac = device_mac;
		this.device_isactive_admin = device_isactive_admin;
		this.device_app_ver = device_app_ver;
		this.device_local_time = device_local_time;
		this.device_is_autoon = device_is_autoon;
		this.device_status = device_status;
		this.device_err_msg = device_err_msg;
		this.device_event_desc = device_event_desc;
		this.batch_no = batch_no;
		this.batch_seq = batch_seq;
		this.device_event_content = device_event_content;
		this.device_err_content = device_err_content;
		this.application = application;
	}

	/**
	 * Fields are package-private, so classes in com.sytetor.model can read and write them without the
	 * accessors.
	 */
	String user_id;			//采集员（变了，临时方案，改为服务端管理）
	String emp_no;			//采集员
	/**
	 * Coordinates are text; nothing here checks that they parse as numbers or fall in a valid
	 * range.
	 */
	String latitude;		//纬度
	String longitude;		//经度
	String type;			//采集内容
	String is_real_time;	//数据同步类型 0:实时同步
	String ip;				//IP地址
	/**
	 * sign_date and the other time fields are free-form strings; this class enforces no date
	 * format.
	 */
	String sign_date;		//采集时间
	String device_id;		//ID
	String device_name;     //设备型号
	String device_server_ip;//如拍卖会sse使用
	String device_key;		//KEY
	String device_ontime;   //项目人员在哪个时间开启了app
	String device_offtime;  //项目人员在哪个时间内关闭了app
	/**
	 * Width and height are text, so callers must parse them before doing any arithmetic.
	 */
	String device_width;    //屏幕分辩率
	String device_height;   //屏幕分辩率
	String device_mac;      //mac  
	String device_isactive_admin;//项目人员开启了app时，手机是激活状态0；关闭app手机是非激活状态1；
	String device_app_ver;       //app版本
	String device_local_time;    //项目人员手机本地开启app时的时间,由于可以修改手机时间，所以对比时间重要
	/**
	 * None of the defaults named in these field notes, such as 0, is applied by this class; every
	 * field starts null.
	 */
	String device_is_autoon;     //是否开机启动或开机自动运行了此app。默认为0，开机启动则为1
	/**
	 * Coded fields such as device_status and device_err_msg accept any string, not only the codes
	 * listed beside them.
	 */
	String device_status;        //设备状态：1：动态一键测试，2：短任务，3：长任务
	String device_err_msg;       //设备错误信息，无错误为0000
	String device_event_desc;    //设备事件描述
	/**
	 * batch_no and batch_seq hold only what callers set; this class generates no default or unique
	 * value for them.
	 */
	String batch_no;             //设备批次号，用于区分app运行的一次过程。默认为0，自动开启app则为生成一个唯一值
	String batch_seq;            //默认为0，当设备状态为短任务和长任务时，此字段为项目组返回的任务id+sequence字段
	String device_event_content;   //设备事件内容
	String device_err_content;     //设备错误内容
	String application;            //同上request_log.application
	
	/**
	 * Each field has one getter and one setter that read or write it directly, with no validation,
	 * so null and empty strings pass through unchanged.
	 */
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public String getEmp_no() {
		return emp_no;
	}
	public void setEmp_no(String emp_no) {
		this.emp_no = emp_no;
	}
	public String getLatitude() {
		return latitude;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	public String getLongitude() {
		return longitude;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getIs_real_time() {
		return is_real_time;
	}
	public void setIs_real_time(String is_real_time) {
		this.is_real_time = is_real_time;
	}
	public String getIp() {
		return ip;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}
	public String getSign_date() {
		return sign_date;
	}
	public void setSign_date(String sign_date) {
		this.sign_date = sign_date;
	}
	public String getDevice_id() {
		return device_id;
	}
	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}
	public String getDevice_name() {
		return device_name;
	}
	public void setDevice_name(String device_name) {
		this.device_name = device_name;
	}
	public String getDevice_server_ip() {
		return device_server_ip;
	}
	public void setDevice_server_ip(String device_server_ip) {
		this.device_server_ip = device_server_ip;
	}
	public String getDevice_key() {
		return device_key;
	}
	public void setDevice_key(String device_key) {
		this.device_key = device_key;
	}
	public String getDevice_ontime() {
		return device_ontime;
	}
	public void setDevice_ontime(String device_ontime) {
		this.device_ontime = device_ontime;
	}
	public String getDevice_offtime() {
		return device_offtime;
	}
	public void setDevice_offtime(String device_offtime) {
		this.device_offtime = device_offtime;
	}
	public String getDevice_width() {
		return device_width;
	}
	public void setDevice_width(String device_width) {
		this.device_width = device_width;
	}
	public String getDevice_height() {
		return device_height;
	}
	public void setDevice_height(String device_height) {
		this.device_height = device_height;
	}
	public String getDevice_mac() {
		return device_mac;
	}
	public void setDevice_mac(String device_mac) {
		this.device_mac = device_mac;
	}
	public String getDevice_isactive_admin() {
		return device_isactive_admin;
	}
	public void setDevice_isactive_admin(String device_isactive_admin) {
		this.device_isactive_admin = device_isactive_admin;
	}
	public String getDevice_app_ver() {
		return device_app_ver;
	}
	public void setDevice_app_ver(String device_app_ver) {
		this.device_app_ver = device_app_ver;
	}
	public String getDevice_local_time() {
		return device_local_time;
	}
	public void setDevice_local_time(String device_local_time) {
		this.device_local_time = device_local_time;
	}
	public String getDevice_is_autoon() {
		return device_is_autoon;
	}
	public void setDevice_is_autoon(String device_is_autoon) {
		this.device_is_autoon = device_is_autoon;
	}
	public String getDevice_status() {
		return device_status;
	}
	public void setDevice_status(String device_status) {
		this.device_status = device_status;
	}
	public String getDevice_err_msg() {
		return device_err_msg;
	}
	public void setDevice_err_msg(String device_err_msg) {
		this.device_err_msg = device_err_msg;
	}
	public String getDevice_event_desc() {
		return device_event_desc;
	}
	public void setDevice_event_desc(String device_event_desc) {
		this.device_event_desc = device_event_desc;
	}
	public String getBatch_no() {
		return batch_no;
	}
	public void setBatch_no(String batch_no) {
		this.batch_no = batch_no;
	}
	public String getBatch_seq() {
		return batch_seq;
	}
	public void setBatch_seq(String batch_seq) {
		this.batch_seq = batch_seq;
	}
	public String getDevice_event_content() {
		return device_event_content;
	}
	public void setDevice_event_content(String device_event_content) {
		this.device_event_content = device_event_content;
	}
	public String getDevice_err_content() {
		return device_err_content;
	}
	public void setDevice_err_content(String device_err_content) {
		this.device_err_content = device_err_content;
	}
	public String getApplication() {
		return application;
	}
	public void setApplication(String application) {
		this.application = application;
	}
	
}
