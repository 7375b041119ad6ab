/*
 * Sends SMS messages, fetches incoming replies and queries delivery reports from an SMS gateway
 * over HTTP, using the connection and account details held in the fields. Each public call first
 * runs validateParam; on any local check failure it returns a negative code string such as "-106"
 * and sends no request. Otherwise it stamps the request with the current time to the minute, signs
 * it with an MD5 of eid, pwd and that timestamp, builds the query URL and returns the gateway's
 * reply from CommonUtil.doPost unchanged.
 */
package com.quasavan.sms.client;

import com.quasavan.sms.util.CommonUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * 短信平台客户端实现类
 */
public class Client {

	/** 短信平台服务IP **/
	private String ip = "";
	
	/** 短信平台服务端口 **/
	private int port = 0;
	
	/** 服务号（4位） **/
	private String serviceNO = "";
	
	/** 企业编号 **/
	private String eid = "";
	
	/** 登录密码 **/
	private String pwd = "";
	
	/**
	 * With these defaults eid is empty, so every call on such an instance returns "-100" from
	 * validateParam.
	 */
	public Client(){}
	
	/**
	 * 构造器
	 */
	public Client(String ip, int port, String serviceNO, String eid, String pwd){
		this.ip = ip;
		this.port = port;
		this.serviceNO = serviceNO;
		this.eid = eid;
		this.pwd = pwd;
	}
	
	
	/**
	 * 发送短信
	 * 
	 * @return String 接口返回信息
	 */
	public String sendSms(String mobile,String content){
		String tip = validateParam();
		if( tip != null){
			return tip;
		}
		String msg = null;
		if( mobile == null || "".equals(mobile)){
			tip = "-106";
			return tip;
		}else if(mobile.charAt(mobile.length()-1) == ',' || mobile.charAt(0) == ','){
			tip = "-107";
			return tip;
		}else{
			String[] mobiles = mobile.split(",");
			// Duplicates are found by set size: for "A,A,B" the set holds 2 entries against 3
			// array elements, giving "-108".
			if(mobiles.length>1){
				Set<String> set = new HashSet<String>();
				for(String mob : mobiles){
					set.add(mob);
				}
				if(set.size() != mobiles.length){
					tip = "-108";
					return tip;
				}
			}
			// Up to 100 numbers are accepted; the 101st makes this "-109".
			if(mobiles.length > 100){
				tip = "-109";
				return tip;
			}
			for(String mob : mobiles){
				if(!CommonUtil.isMobileNO(mob)){
					tip = "-110";
					return tip;
				}
			}
		}
		if( content == null || "".equals(content)){
			tip = "-111";
			return tip;
		}else if(content.length()>400){
			tip = "-112";
			return tip;
		}
		// UTF-8 is a charset every Java platform must support, so this exception does not occur in
		// practice.
		try {
			msg = URLEncoder.encode(content, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The 12-digit minute timestamp goes into both the hash and the URL.
		SimpleDateFormat sd = new SimpleDateFormat("yyyyMMddHHmm");
		String timestamp = sd.format(new Date());
		String password = null;
		try {
			// For sending, the signed string also ends with the mobile list exactly as given,
			// commas included.
			password = CommonUtil.getMD5(eid + pwd + timestamp + mobile);
		} catch (Exception e) {
			e.printStackTrace();
		}
		StringBuffer url = new StringBuffer();
		url.append("http://");
		url.append(this.ip);
		url.append(":");
		url.append(this.port);
		url.append("/df_sms/invoke?eid=");
		url.append(this.eid);
		url.append("&password=");
		url.append(password);
		url.append("&timestamp=");
		url.append(timestamp);
		url.append("&mobile=");
		url.append(mobile);
		url.append("&msg=");
		url.append(msg);
		url.append("&serviceNO=");
		url.append(this.serviceNO);
		System.out.println(url.toString());
		// Gateway reply is returned as-is, not parsed.
		tip = CommonUtil.doPost(url.toString());
		return tip;
	}
	
	/**
	 * 获取上行信息
	 * @return String 接口返回信息
	 */
	public String receiveMo(){
		String tip = validateParam();
		if( tip != null){
			return tip;
		}
		SimpleDateFormat sd = new SimpleDateFormat("yyyyMMddHHmm");
		String timestamp = sd.format(new Date());
		String password = null;
		try {
			// Unlike sendSms, the signature here covers only eid, pwd and timestamp.
			password = CommonUtil.getMD5(eid + pwd + timestamp);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		StringBuffer url = new StringBuffer();
		url.append("http://");
		url.append(this.ip);
		url.append(":");
		url.append(this.port);
		url.append("/df_mosms/moserver?eid=");
		url.append(this.eid);
		url.append("&password=");
		url.append(password);
		url.append("&timestamp=");
		url.append(timestamp);
		tip = CommonUtil.doPost(url.toString());
		return tip;
	}
	
	/**
	 * 获取短信状态报告
	 * @return String 接口返回信息
	 */
	public String queryReport(String msgId){
		String tip = validateParam();
		if( tip != null){
			return tip;
		}
		SimpleDateFormat sd = new SimpleDateFormat("yyyyMMddHHmm");
		String timestamp = sd.format(new Date());
		String password = null;
		try {
			// msgId is not part of the signature and is appended unencoded.
			password = CommonUtil.getMD5(eid + pwd + timestamp);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		StringBuffer url = new StringBuffer();
		url.append("http://");
		url.append(this.ip);
		url.append(":");
		url.append(this.port);
		url.append("/df_sms/report?eid=");
		url.append(this.eid);
		url.append("&password=");
		url.append(password);
		url.append("&msgId=");
		url.append(msgId);
		url.append("&timestamp=");
		url.append(timestamp);
		tip = CommonUtil.doPost(url.toString());
		return tip;
	}
	
	
	/**
	 * 校验参数
	 * 
	 * @return String 参数不合法返回提示信息，否则返回null
	 */
	public String validateParam(){
		// Checks run eid, then pwd, then serviceNO, returning the first failure: a missing value
		// gives the even code (-100, -102, -104) and a bad length the next odd one. serviceNO must
		// be exactly 4 chars.
		String tip = null;
		if(this.eid != null && !"".equals(this.eid)){
			if(this.eid.length()>10){
				tip = "-101";
				return tip;
			}
		}else{
			tip = "-100";
			return tip;
		}
		if(this.pwd != null && !"".equals(this.pwd)){
			if(this.pwd.length()>20){
				tip = "-103";
				return tip;
			}
		}else{
			tip = "-102";
			return tip;
		}
		if(this.serviceNO != null && !"".equals(this.serviceNO)){
			if(this.serviceNO.length() != 4){
				tip = "-105";
				return tip;
			}
		}else{
			tip = "-104";
			return tip;
		}
		return tip;
	}
}
