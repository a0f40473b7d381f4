/*
 * Sends every API call as a POST to one server URL using xUtils. The action name and two
 * encryption flags travel in the query string, the client headers go on the request, and the JSON
 * body is sent as UTF-8 text. The response or error is handed to the caller's callbacks. The flags
 * and the URL builder are static, so they are shared by all requests.
 */
package net.mirerex.cheyouyou.utils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.nio.charset.UnsupportedCharsetException;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class HttpHelper {

	private static final String CLIENT_TYPE = "1"; // 客户端类型
	private static final String CLIENT_SOURCE = "youyouche"; // 客户端唯一标识

	private static HttpUtils httpUtils;

	private static StringBuilder requestUrl = new StringBuilder();
	/**
	 * These flags stay in force for every later request until they are changed through
	 * setRequestEncrypt or setResponseEncrypt.
	 */
	private static String isReqEncrypt = "1"; // 请求参数是否加密
	private static String isRespEncrypt = "1"; // 返回参数是否加密
	private static final String KEY_CLIENT_SOURCE = "client-source";
	private static final String KEY_CLIENT_TYPE = "client-type";
	private static final String CHARSET = "utf-8";
	// 服务器地址（设置 server.url 可指向别的服务器）
	private static final String SERVER_URL = System.getProperty("server.url",
			"http://api.backend.example/api/request.php");

	public interface SuccessCallBack {
		public void onSuccess(ResponseInfo<String> responseInfo);
	}

	public interface FailureCallBack {
		public void onFailure(HttpException error, String msg);
	}

	/**
	 * Uses fresh request parameters, which carry only the headers and the body.
	 */
	public static void sendPost(String action, JSONObject requestJsonBody,
								SuccessCallBack successCallBack, FailureCallBack failureCallBack) {

		HttpHelper.sendPost(action, requestJsonBody, null, successCallBack,
				failureCallBack);

	}

	public static void sendPost(String action, JSONObject requestJsonBody,
								RequestParams params, final SuccessCallBack successCallBack,
								final FailureCallBack failureCallBack) {

		// Each call gets a new client, and the retry count of 0 means a failed request is sent
		// only once.
		httpUtils = new HttpUtils();
		httpUtils.configRequestRetryCount(0);
		// Parameters supplied by the caller are changed in place: the two client headers are added
		// to them.
		if (params == null) {
			params = new RequestParams(CHARSET);
		}
		// 添加header到参数对象中
		params.addHeader(KEY_CLIENT_SOURCE, CLIENT_SOURCE);
		params.addHeader(KEY_CLIENT_TYPE, CLIENT_TYPE);
		if (requestJsonBody != null) {
			try {
				params.setBodyEntity(new StringEntity(requestJsonBody
						.toString(), CHARSET));
			} catch (UnsupportedCharsetException e) {
				e.printStackTrace();
			}
		}
		// Must run just before send, because the shared builder is cleared and refilled for each
		// request.
		setRequestUrl(action);
		httpUtils.send(HttpRequest.HttpMethod.POST, requestUrl.toString(), params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException e, String msg) {
						// Both callbacks are called without a null check, so neither may be null.
						failureCallBack.onFailure(e, msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseResult) {
						successCallBack.onSuccess(responseResult);
					}

					@Override
					public void onCancelled() {
						super.onCancelled();
					}
				});
	}

	/**
	 * For example, the action "login" with both flags on gives
	 * SERVER_URL?action=login&param_encry=1&return_encry=1. The action text is appended as it is.
	 */
	public static void setRequestUrl(String actionType) {
		requestUrl.setLength(0);
		requestUrl
				.append(SERVER_URL)
				.append("?")
				.append("action=" + actionType + "&")
				.append("param_encry=" + isReqEncrypt + "&")
				.append("return_encry=" + isRespEncrypt);

	}

	/**
	 * Stores the flag as the text "1" or "0" because it is copied straight into the query string.
	 */
	public static void setRequestEncrypt(boolean isEncrypt) {
		if (!isEncrypt) {
			isReqEncrypt = "0";
		} else {
			isReqEncrypt = "1";
		}
	}

	public static void setResponseEncrypt(boolean isEncrypt) {
		if (!isEncrypt) {
			isRespEncrypt = "0";
		} else {
			isRespEncrypt = "1";
		}
	}
}
