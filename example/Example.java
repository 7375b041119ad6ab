/*
 * Runs each client call once against the platform named by the arguments and prints every answer;
 * the message id from sendSms feeds queryReport, and fewer than six arguments throw.
 */
import com.quasavan.sms.client.Client;

/**
 * 002_client的示例：参数为 ip 端口 服务号 企业编号 密码 手机号码（逗号分隔）
 */
public class Example {

	public static void main(String[] args) {
		Client client = new Client(args[0], Integer.parseInt(args[1]), args[2], args[3], args[4]);
		System.out.println("remainder: " + client.remainder());
		String msgId = client.sendSms(args[5], "您好，这是一条测试短信");
		System.out.println("sendSms: " + msgId);
		System.out.println("queryReport: " + client.queryReport(msgId));
		System.out.println("receiveMo: " + client.receiveMo());
		System.out.println("rechargerecord: " + client.rechargerecord("20261201"));
	}
}
