/*
 * Builds the Alipay order string and signs it: getOrderInfo joins quoted key="value" pairs with &,
 * sign makes a Base64 SHA1-with-RSA signature of that string, and getSignType gives the pair
 * naming the algorithm.
 */
package net.mirerex.cheyouyou.utils;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

import net.mirerex.cheyouyou.domain.ZhifubaoInfo;

/**
 * 支付宝订单串的拼装与RSA签名
 */
public class ALiPayUtils {

	/**
	 * 创建订单信息
	 *
	 * @param subject    商品名称
	 * @param body       商品详情
	 * @param price      商品金额
	 * @param outTradeNo 商户订单号
	 * @param info       签约信息（partner、seller、回调地址）
	 */
	public static String getOrderInfo(String subject, String body, String price, String outTradeNo, ZhifubaoInfo info) {
		// The signature covers exactly this text, so the pairs must not be reordered or changed
		// after signing.
		String orderInfo = "partner=" + "\"" + info.getPartner() + "\"";
		orderInfo += "&seller_id=" + "\"" + info.getSeller() + "\"";
		orderInfo += "&out_trade_no=" + "\"" + outTradeNo + "\"";
		orderInfo += "&subject=" + "\"" + subject + "\"";
		orderInfo += "&body=" + "\"" + body + "\"";
		orderInfo += "&total_fee=" + "\"" + price + "\"";
		orderInfo += "&notify_url=" + "\"" + info.getCallBackUrl() + "\"";
		orderInfo += "&service=\"mobile.securitypay.pay\"";
		orderInfo += "&payment_type=\"1\"";
		orderInfo += "&_input_charset=\"utf-8\"";
		orderInfo += "&it_b_pay=\"30m\"";
		return orderInfo;
	}

	/**
	 * 用商户私钥（PKCS8，Base64）对订单信息签名，返回Base64的签名
	 */
	public static String sign(String content, String rsaPrivateKey) {
		try {
			// The key must be Base64 of a PKCS8-encoded RSA private key; other formats fail in
			// generatePrivate.
			PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(Base64.decode(rsaPrivateKey, Base64.DEFAULT));
			PrivateKey priKey = KeyFactory.getInstance("RSA").generatePrivate(priPKCS8);
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initSign(priKey);
			// Signs the UTF-8 bytes, matching _input_charset in the order string.
			signature.update(content.getBytes("UTF-8"));
			// NO_WRAP keeps the signature on one line.
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 签名方式
	 */
	public static String getSignType() {
		return "sign_type=\"RSA\"";
	}
}
