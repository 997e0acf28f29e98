/*
 * Key names shared by the pay info map sent to the service and the result map built from its JSON
 * reply. analysisResult reads returnCode, userName, errMsg, amount, sign, orderID, requestId and
 * time. getDefaultAT writes accessToken into the pay info. Each constant's value equals its field
 * name, so a key written as a literal matches the constant.
 */
package com.android.huawei.pay.plugin;

public class PayResultParameters {
	/** 支付结果返回码 */
	public static final String returnCode = "returnCode";
	/** 错误信息 */
	public static final String errMsg = "errMsg";
	/** 订单号 */
	public static final String orderID = "orderID";
	/** 交易时间 */
	public static final String time = "time";
	/** 用户名称 */
	public static final String userName = "userName";
	public static final String userID = "userID";
	public static final String applicationID = "applicationID";
	public static final String amount = "amount";
	/** 商品名称 */
	public static final String productName = "productName";
	/** 商户端定义的订单号 */
	public static final String requestId = "requestId";
	public static final String productDesc = "productDesc";
	/** 签名 */
	public static final String sign = "sign";
	/** 游戏、应用的用户名称 */
	public static final String accountName = "accountName";
	/** 游戏、应用的用户id */
	public static final String accountId = "accountId";
	/** 用户的accessToken */
	public static final String accessToken = "accessToken";
	public static final String canChangeAccount = "canChangeAccount";
	/** 计费环境 */
	public static final String environment = "environment";
	/** 支付结果通知地址 */
	public static final String notifyUrl = "notifyUrl";
	public static final String partnerIDs = "partnerIDs";
	public static final String serviceCatalog = "serviceCatalog";
	public static final String urlver = "urlver";
	public static final String isUserApkAppId = "isUserApkAppId";
	public static final String sdkChannel = "sdkChannel";
	public static final String packageName = "packageName";
	public static final String smsMaxPayAmount = "smsMaxPayAmount";
	public static final String currency = "currency";
	public static final String extReserved = "extReserved";
	/** sso登录场景中的accessToken */
	public static final String sso_st = "sso_st";
	public static final String payTypes = "payTypes";
	public static final String showLog = "showLog";

}
