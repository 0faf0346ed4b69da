package sdk.account.core.ui.base.common.type;

/**
 * The flow a verification page was opened from; the page picks its request and its next step by it.
 */
public enum FromTag {
    LOGIN,
    REGISTER,
    FINDPWD,
    COMPLETE_INFO
}
