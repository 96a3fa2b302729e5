package com.talrivex.magnifier.model.newmodel.account;

/**
 * 实名认证信息
 */
public class AuthIdentityInfo {
}
