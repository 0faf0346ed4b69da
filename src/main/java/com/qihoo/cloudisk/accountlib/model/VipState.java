package com.qihoo.cloudisk.accountlib.model;

/**
 * Returned by WeltatroUser.getVipState, which also gives NOT_VIP when the enterprise or user details
 * are missing.
 */
public enum VipState {
    NOT_VIP, EXPIRED, VALID_TOP_VIP, VALID_NORMAL, VALID_FREE_TRIAL;
}
