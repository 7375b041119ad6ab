/*
 * Builds HTTP request URLs for an SMS gateway, sends them through CommonUtil.doPost, and returns
 * the reply text, or a negative code string when a local check fails. Each public operation first
 * runs validateParam on the credentials from the constructor. It then hashes eid, pwd and a
 * minute-precision timestamp with MD5 (sendSms also adds the mobile list) and appends the query
 * parameters by hand. No method shown changes the fields after construction, so the no-arg
 * constructor leaves empty strings that validateParam rejects with -100. The two inquiry methods
 * strip a leading empty line from the reply.
 */
package com.quasavan.sms.client;

import com.quasavan.sms.util.CommonUtil;
import com.quasavan.sms.util.DFSMSBase64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class Client {
	
	/**
	 * Connection and credential fields feed every URL and hash, and validateParam checks them
	 * before each request.
	 */
	private String ip = "";
	private int port = 0;
	private String serviceNO = "";
	private String eid = "";
	private String pwd = "";
	
	public Client(){}
	
	public Client(String ip,int port,String serviceNO,String eid,String password){
		this.ip = ip;
		this.port = port;
		this.serviceNO = serviceNO;
		this.eid = eid;
		this.pwd = password;
	}
	
	/**
	 * Checks run in a fixed order and the first failure decides the code: credentials first, then
	 * -106 to -112 for mobile and content. For example, the same number listed twice splits into 2
	 * entries, but the set keeps 1, so the method returns -108.
	 */
	public String sendSms(String mobile, String content){
		String msg = null;
		String tip = this.validateParam();
		if(tip != null){
			return tip;
		}
		if(mobile == null || mobile.isEmpty()){
			// 没有指定手机号码
			return "-106";
		}
		// The comma check runs before split, because split drops trailing empty strings, so "a,b,"
		// would otherwise split into just two entries.
		if(mobile.charAt(mobile.length()-1) == ',' || mobile.charAt(0) == ','){
			// 手机号码第一或最后一位是逗号
			return "-107";
		}

		String [] mobiles = mobile.split(",");
		if(mobiles.length > 1){
			// 多个号码要判断号码之间有没有重复
			Set<String> set = new HashSet<String>();
			for(String mob : mobiles){
				set.add(mob);
			}
			if(set.size() != mobiles.length){
				// 手机号码之间有重复
				return "-108";
			}
		}
		
		// This limit is checked after the duplicate check, so 101 numbers that include a repeat
		// return -108, not -109.
		if(mobiles.length > 100){
			// 一条短信发送超过100个手机号码
			return "-109";
		}
		
		// 所有手机号码合法性验证
		for(String mob : mobiles){
			if(!CommonUtil.isMobileNO(mob)){
				// 有不合法的手机号码
				return "-110";
			}
		}
		
		if(content == null || content.isEmpty()){
			// 没有指定短信内容
			return "-111";
		}
		// length() counts UTF-16 chars, not bytes: 400 chars pass and 401 give -112.
		if(content.length() > 400){
			// 超出短信字数超出限制
			return "-112";
		}
		String timestamp = "";
		String password = null;
		try {
			// Only the message text is URL-encoded; mobile goes into the query string as given.
			msg = URLEncoder.encode(content, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The pattern yields 12 digits. The hash and the timestamp parameter share this one
		// string, computed once per call.
		SimpleDateFormat sd = new SimpleDateFormat("yyyyMMddHHmm");
		timestamp = sd.format(new Date());
		try{
			//加密后的密码 公式： 【password=MD5(eid+pwd+timestamp+mobile)】
			password = CommonUtil.getMD5(eid+pwd+timestamp+mobile);	
		}catch (Exception e) {
			e.printStackTrace();
		}
		//获取请求url
		StringBuffer url = new StringBuffer("http://");
		url.append(ip);
		url.append(":");
		url.append(port);
		url.append("/df_sms/invoke");
		url.append("?");
		url.append("eid=");
		url.append(eid);
		url.append("&");
		url.append("password=");
		url.append(password);
		url.append("&");
		url.append("timestamp=");
		url.append(timestamp);
		url.append("&");
		url.append("mobile=");
		url.append(mobile);
		url.append("&");
		url.append("msg=");
		url.append(msg);
		url.append("&");
		url.append("serviceNO=");
		url.append(serviceNO);
		System.out.println(url.toString());
		tip = CommonUtil.doPost(url.toString());
		return tip;
	}
	
	/**
	 * Follows the same flow as sendSms, but without a mobile in the hash and with no extra
	 * parameters.
	 */
	public String receiveMo(){
		String tip = this.validateParam();
		if(tip != null){
			return tip;
		}
		String timestamp = "";
		String password = null;
		SimpleDateFormat sd = new SimpleDateFormat("yyyyMMddHHmm");
		timestamp = sd.format(new Date());
		try {
			//加密后的密码 公式： 【password=MD5(eid+pwd+timestamp)】
			password = CommonUtil.getMD5(eid+pwd+timestamp);	
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		//获取请求url
		StringBuffer url = new StringBuffer("http://");
		url.append(ip);
		url.append(":");
		url.append(port);
		url.append("/df_mosms/moserver");
		url.append("?");
		url.append("eid=");
		url.append(eid);
		url.append("&");
		url.append("password=");
		url.append(password);
		url.append("&");
		url.append("timestamp=");
		url.append(timestamp);
		tip = CommonUtil.doPost(url.toString());
		return tip;
	}
	
	/**
	 * msgId is appended without checks or encoding; a null msgId becomes the text "null" through
	 * StringBuffer.append.
	 */
	public String queryReport(String msgId){
		String tip = this.validateParam();
		if(tip != null){
			return tip;
		}
		
		String timestamp = "";
		String password = null;
		
		SimpleDateFormat sd = new SimpleDateFormat("yyyyMMddHHmm");
		timestamp = sd.format(new Date());
		
		try {
			//加密后的密码 公式： 【password=MD5(eid+pwd+timestamp)】
			password = CommonUtil.getMD5(eid+pwd+timestamp);	
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		//获取请求url
		StringBuffer url = new StringBuffer("http://");
		url.append(ip);
		url.append(":");
		url.append(port);
		url.append("/df_sms/report");
		url.append("?");
		url.append("eid=");
		url.append(eid);
		url.append("&");
		url.append("password=");
		url.append(password);
		url.append("&");
		url.append("msgId=");
		url.append(msgId);
		url.append("&");
		url.append("timestamp=");
		url.append(timestamp);
		tip = CommonUtil.doPost(url.toString());
		return tip;
	}
	
	/*
	 * -100 eid长度为空(当前eid无任何信息)
	 * -101 eid长度大于10
	 * -102 密码长度为空(密码错误)
	 * -103 密码长度大于20（密码错误）
	 * -104 业务代码长度为空
	 * -105 业务代码长度不等于4
	 */
	
	public String validateParam(){
		// Null and empty share one code, and length is tested only after that. For example, an
		// 11-character eid passes the -100 test and returns -101. A null result means every rule
		// passed, which the callers treat as the go-ahead.
		if(eid == null || eid.isEmpty()){
			//eid长度为空 
			return "-100";
		}
		if(eid.length() > 10){
			//eid长度大于10
			return "-101";
		}
		if(pwd == null || pwd.isEmpty()){
			//密码长度为空
			return "-102";
		}
		if(pwd.length() > 20){
			//密码长度大于20
			return "-103";
		}
		if(serviceNO == null || serviceNO.isEmpty()){
			//业务代码长度为空
			return "-104";
		}
		if(serviceNO.length() != 4){
			//业务代码长度不等于4
			return "-105";
		}
		return null;
	}	
	
	
	//更改密码
	public String password(String newpassword){
		// The hash uses the current pwd, not newpassword, and the pwd field is left unchanged
		// here.
		String tip = this.validateParam();
		if(tip != null){
			return tip;
		}
		
		String timestamp = "";
		String password = null;
		
		SimpleDateFormat sd = new SimpleDateFormat("yyyyMMddHHmm");
		timestamp = sd.format(new Date());
		
		try {
			//加密后的密码 公式： 【password=MD5(eid+pwd+timestamp)】
			password = CommonUtil.getMD5(eid+pwd+timestamp);	
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		//获取请求url
		StringBuffer url = new StringBuffer("http://");
		url.append(ip);
		url.append(":");
		url.append(port);
		url.append("/df_sms/resetpassword");
		url.append("?");
		url.append("eid=");
		url.append(eid);
		url.append("&");
		url.append("password=");
		url.append(password);
		url.append("&");
		url.append("timestamp=");
		url.append(timestamp);
		url.append("&");
		url.append("newpassword=");		
		try {
			// newpassword becomes UTF-8 bytes, is Base64-encoded by DFSMSBase64, and is then
			// URL-encoded; a null newpassword throws NullPointerException at getBytes.
			url.append(URLEncoder.encode(DFSMSBase64.encode(newpassword.getBytes("UTF-8")), "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		tip = CommonUtil.doPost(url.toString());
		return tip;
	}
	
	
	/**
	 * Returns the account's remainder as the inquiry method.
	 */
	public String remainder(){
		String tip = this.validateParam();
		if(tip != null){
			return tip;
		}
		
		String timestamp = "";
		String password = null;
		
		SimpleDateFormat sd = new SimpleDateFormat("yyyyMMddHHmm");
		timestamp = sd.format(new Date());
		
		try {
			//加密后的密码 公式： 【password=MD5(eid+pwd+timestamp)】
			password = CommonUtil.getMD5(eid+pwd+timestamp);	
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		//获取请求url
		StringBuffer url = new StringBuffer("http://");
		url.append(ip);
		url.append(":");
		url.append(port);
		url.append("/df_sms/inquiry");
		url.append("?");
		url.append("eid=");
		url.append(eid);
		url.append("&");
		url.append("password=");
		url.append(password);
		url.append("&");
		url.append("timestamp=");
		url.append(timestamp);
		url.append("&");
		url.append("method=");
		url.append("remainder");
		tip = CommonUtil.doPost(url.toString());
		// If the reply starts with a newline, only the second line is returned. For example,
		// "\n1000\n" splits into ["", "1000"], so the result is "1000"; any other reply comes back
		// whole.
		String[] results = tip.split("\n");
		if (results.length > 1 && "".equals(results[0])) {
			return results[1];
		}else{
			return tip;			
		}
	}
	
	//获取充值记录
	public String rechargerecord(String time){
		String tip = this.validateParam();
		
		// The time must be exactly 8 digits after trimming: "12345678" passes and "1234567" gives
		// -114. This overwrites any code from validateParam, so a bad eid together with a bad time
		// returns -114.
		if(time == null || !time.trim().matches("\\d{8}")){
			tip = "-114"; //时间格式不规范
		}
		
		if(tip != null){
			return tip;
		}
		
		String timestamp = "";
		String password = null;
		
		SimpleDateFormat sd = new SimpleDateFormat("yyyyMMddHHmm");
		timestamp = sd.format(new Date());
		
		try {
			//加密后的密码 公式： 【password=MD5(eid+pwd+timestamp)】
			password = CommonUtil.getMD5(eid+pwd+timestamp);	
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		//获取请求url
		StringBuffer url = new StringBuffer("http://");
		url.append(ip);
		url.append(":");
		url.append(port);
		url.append("/df_sms/inquiry");
		url.append("?");
		url.append("eid=");
		url.append(eid);
		url.append("&");
		url.append("password=");
		url.append(password);
		url.append("&");
		url.append("timestamp=");
		url.append(timestamp);
		url.append("&");
		url.append("method=");
		url.append("rechargerecord");
		url.append("&");
		url.append("time=");
		// The trimmed value is sent, matching what the pattern checked.
		url.append(time.trim());
		tip = CommonUtil.doPost(url.toString());
		// Uses the same first-line stripping as remainder, so a reply with a leading blank line
		// yields only its second line.
		String[] results = tip.split("\n");
		if (results.length > 1 && "".equals(results[0])) {
			return results[1];
		}else{
			return tip;			
		}
	}
}
