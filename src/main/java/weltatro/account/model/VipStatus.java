package weltatro.account.model;

/**
 * Computed by WeltatroUser.getVipStatus from the enterprise PayInfo and the user's expireStatus.
 */
public enum VipStatus {
    NOT_VIP,        // 用户/企业的VIP信息不完整，按普通用户来处理
    EXPIRED,        // VIP已经过期
    VALID_TOP_VIP,  // 处于有效期内、可扩容的VIP
    VALID_NORMAL,   // 处于有效期内的普通VIP
    VALID_FREE_TRIAL, // 处于有效期内的试用期VIP
}
