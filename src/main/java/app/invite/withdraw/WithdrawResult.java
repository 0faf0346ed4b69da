/*
 * A network response model for a withdrawal submission that carries the server's submit_msg field
 * as the success message. Equality, hash and string form depend only on that message, null
 * included, and not on any fields inherited from NetResponse.
 */
package app.invite.withdraw;

import com.google.gson.annotations.SerializedName;

import app.common.network.NetResponse;

/**
 * 提现结果
 */
public final class WithdrawResult extends NetResponse {
    public final String getSuccessMessage() {
        return mSuccessMessage;
    }

    @Override
    public final boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof WithdrawResult)) {
            return false;
        }
        final WithdrawResult withdraw = (WithdrawResult) other;
        // Two null messages are equal; a null and a non-null message are not.
        return mSuccessMessage == null
                ? withdraw.mSuccessMessage == null
                : mSuccessMessage.equals(withdraw.mSuccessMessage);
    }

    @Override
    public final int hashCode() {
        return mSuccessMessage == null ? 0 : mSuccessMessage.hashCode();
    }

    @Override
    public final String toString() {
        return "WithdrawResult(successMessage=" + mSuccessMessage + ")";
    }

    @SerializedName(value = "submit_msg")
    private String mSuccessMessage;

}
