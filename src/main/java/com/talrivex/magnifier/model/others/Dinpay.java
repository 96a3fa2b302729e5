/*
 * Carries the fields of a payment order request as strings: merchant code, interface version,
 * order number, time and amount, product details, callback address and signature. The class
 * exposes them through getters only and has no setters or value-taking constructor.
 */
package com.talrivex.magnifier.model.others;

public class Dinpay {
	
	/**
	 * 商户商号
	 */
	private String merchant_code;
	/**
	 * 接口版本
	 */
	private String interface_version;
	/**
	 * 签名方式
	 */
	private String sign_type;
	/**
	 * 商户网站唯一订单号
	 */
	private String order_no;
	/**
	 * 商户订单时间
	 */
	private String order_time;
	/**
	 * 商户订单总金额
	 */
	private String order_amount;
	/**
	 * 商品名称
	 */
	private String product_name;
	/**
	 * 是否补单
	 */
	private String redo_flag;
	/**
	 * 商户产品代码
	 */
	private String product_code;
	/**
	 * 商品数量
	 */
	private String product_num;
	/**
	 * 商品描述
	 */
	private String product_desc;
	/**
	 * 公用回传参数
	 */
	private String extra_return_param;
	/**
	 * 保留字段
	 */
	private String extend_param="";
	/**
	 * 异步通知地址
	 */
	private String notify_url;
	
	private String sign;
	
	public String getMerchant_code() {
		return merchant_code;
	}

	public String getNotify_url() {
		return notify_url;
	}

	public String getInterface_version() {
		return interface_version;
	}

	public String getSign_type() {
		return sign_type;
	}

	public String getOrder_no() {
		return order_no;
	}

	public String getOrder_time() {
		return order_time;
	}

	public String getOrder_amount() {
		return order_amount;
	}

	public String getProduct_name() {
		return product_name;
	}

	public String getRedo_flag() {
		return redo_flag;
	}

	public String getProduct_code() {
		return product_code;
	}

	public String getProduct_num() {
		return product_num;
	}

	public String getProduct_desc() {
		return product_desc;
	}

	public String getExtra_return_param() {
		return extra_return_param;
	}

	/**
	 * extend_param is the only field given an initial value, so before any assignment this returns
	 * that value while every other getter returns null.
	 */
	public String getExtend_param() {
		return extend_param;
	}
	
	public String getSign() {
		return sign;
	}

}
