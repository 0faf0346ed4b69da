/*
 * A singleton RxJava Func1 that hands each loaded Config to WithdrawActivity.onConfigLoaded and
 * then returns it unchanged, so it can sit in a map step of a stream.
 */
package app.invite.withdraw;

import com.qihoo.cloudisk.function.invite.withdraw.WithdrawActivity;

import app.invite.model.Config;

import rx.functions.Func1;

public final class InviteWithdrawStarter implements Func1<Config, Config> {
    public static final InviteWithdrawStarter INSTANCE = new InviteWithdrawStarter();

    @Override
    public final Config call(Config config) {
        WithdrawActivity.onConfigLoaded(config);
        return config;
    }
}
