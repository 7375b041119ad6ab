/*
 * Serves five SMS platform paths over HTTP from one synchronized handler, holding accounts,
 * balances, recharges and pending MOs read from a space-separated data file, plus the messages it
 * sends. Each request's eid and its MD5 password, taken over eid, stored password, timestamp and,
 * for sending, mobile, are checked first. Sending charges one unit per number and returns a rising
 * id, MOs are removed once fetched, and inquiry answers start with a newline.
 */
package com.quasavan.sms.stub;

import com.quasavan.sms.util.CommonUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 短信平台HTTP服务的替身（stand-in），不是真正的短信平台：
 * 启动时从数据文件读取账户、充值记录和待获取的上行信息，在本机端口上回答客户端的请求。
 * 没有手机可下发，发送的短信只打印到输出，状态报告均为已送达。
 * 启动：java -cp stubs/target/classes:util/target/classes com.quasavan.sms.stub.SmsPlatform 端口 数据文件
 */
public class SmsPlatform implements HttpHandler {

	private Map<String, String> passwords = new HashMap<String, String>();
	private Map<String, Long> balances = new HashMap<String, Long>();
	/** {recharge, 企业编号, 日期, 金额} **/
	private List<String[]> recharges = new ArrayList<String[]>();
	/** {mo, 企业编号, 手机号码, 内容} **/
	private List<String[]> mos = new ArrayList<String[]>();
	/** msgId -> {企业编号, 手机号码} **/
	private Map<String, String[]> sent = new HashMap<String, String[]>();
	private int nextMsgId = 1;

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), args[1]);
		System.out.println("短信平台替身已启动，端口 " + args[0]);
	}

	/**
	 * 读取数据文件并在端口上启动服务（端口为0时任选空闲端口）
	 */
	public static HttpServer start(int port, String file) throws IOException {
		SmsPlatform platform = new SmsPlatform();
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
		for(String line; (line = in.readLine()) != null; ){
			String[] item = line.split(" ", 4);
			if("account".equals(item[0])){
				platform.passwords.put(item[1], item[2]);
				platform.balances.put(item[1], Long.valueOf(item[3]));
			}else if("recharge".equals(item[0])){
				platform.recharges.add(item);
			}else if("mo".equals(item[0])){
				platform.mos.add(item);
			}
		}
		in.close();
		HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
		for(String path : new String[]{"/df_sms/invoke", "/df_mosms/moserver", "/df_sms/report", "/df_sms/resetpassword", "/df_sms/inquiry"}){
			server.createContext(path, platform);
		}
		server.start();
		return server;
	}

	public synchronized void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		if(query != null){
			for(String param : query.split("&")){
				String[] kv = param.split("=", 2);
				params.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
		}
		byte[] body = answer(exchange.getRequestURI().getPath(), params).getBytes("UTF-8");
		exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	private String answer(String path, Map<String, String> params) throws IOException {
		String eid = params.get("eid");
		String pwd = passwords.get(eid);
		if(pwd == null){
			// 当前eid无任何信息
			return "-100";
		}
		String mobile = params.get("mobile");
		String sign = eid + pwd + params.get("timestamp") + ("/df_sms/invoke".equals(path) ? mobile : "");
		if(!CommonUtil.getMD5(sign).equals(params.get("password"))){
			// 密码错误
			return "-102";
		}
		StringBuffer lines = new StringBuffer();
		if("/df_sms/invoke".equals(path)){
			String[] mobiles = mobile.split(",");
			balances.put(eid, balances.get(eid) - mobiles.length);
			String msgId = String.valueOf(nextMsgId++);
			sent.put(msgId, new String[]{eid, mobile});
			System.out.println("短信 " + msgId + " 发往 " + mobile + ": " + params.get("msg"));
			return msgId;
		}else if("/df_mosms/moserver".equals(path)){
			for(Iterator<String[]> it = mos.iterator(); it.hasNext(); ){
				String[] mo = it.next();
				if(mo[1].equals(eid)){
					lines.append(mo[2]).append(' ').append(mo[3]).append('\n');
					it.remove();
				}
			}
		}else if("/df_sms/report".equals(path)){
			String[] sms = sent.get(params.get("msgId"));
			if(sms != null && sms[0].equals(eid)){
				for(String mob : sms[1].split(",")){
					lines.append(mob).append(" delivered\n");
				}
			}
		}else if("/df_sms/resetpassword".equals(path)){
			passwords.put(eid, new String(Base64.getDecoder().decode(params.get("newpassword")), "UTF-8"));
			return "0";
		}else if("remainder".equals(params.get("method"))){
			return "\n" + balances.get(eid);
		}else{
			// rechargerecord：当天的充值金额，以逗号分隔
			for(String[] recharge : recharges){
				if(recharge[1].equals(eid) && recharge[2].equals(params.get("time"))){
					lines.append(lines.length() == 0 ? "" : ",").append(recharge[3]);
				}
			}
			return "\n" + lines;
		}
		return lines.toString();
	}
}
