/*
 * Sends campaign click events to the server. report reads the current account ids, serializes the
 * action code into a one-field JSON body and posts it with the campaign id through CampaignApi.
 * The presenter's click handlers use the single shared instance. The outcome is only logged:
 * success as a debug line, failure to the log file, and nothing is retried.
 */
package app.campaign;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import app.cloud.client.sdk.util.ConfigCodec;
import com.qihoo.cloudisk.function.campaign.CampaignApi;
import com.qihoo.cloudisk.function.campaign.CampaignConfigItem;

import app.log.LogHelper;

import rx.schedulers.Schedulers;

import app.cloud.client.feature.account.AccountManager;

/**
 * 运营活动数据上报
 */
public final class CampaignReporter {

    public static final CampaignReporter instance = new CampaignReporter();

    /**
     * These are the action codes sent in the JSON body: 1 for an image click and 2 for a close
     * click.
     */
    public enum ReportAction {
        //点击运营图片
        ACTION_CLICK_IMAGE(1),
        ACTION_CLICK_CLOSE(2);

        public final int actionId;

        ReportAction(int actionId) {
            this.actionId = actionId;
        }

        public final int getActionId() {
            return actionId;
        }
    }

    /**
     * Builds a JSON object whose only field is "action", using the Gson instance from ConfigCodec.
     * For example, action 2 becomes {"action":2}.
     */
    public final String buildReportJson(int action) {
        BaseReportData baseReportData = new BaseReportData(action);
        Gson gson = ConfigCodec.getGson();
        return gson.toJson(baseReportData);
    }

    public final void report(ReportAction action, CampaignConfigItem config) {
        String qid = AccountManager.getInstance().getEmail();
        String eid = AccountManager.getInstance().getUserId();
        String campaignId = config.getId();
        String reportData = buildReportJson(action.getActionId());

        //上报数据到服务器
        CampaignApi.INSTANCE.report(qid, eid, campaignId, reportData)
                .observeOn(Schedulers.io())
                .subscribe(netResponse -> LogHelper.debugWithTag("CampaignReporter",
                        "report success,id=" + campaignId), throwable -> {
                    throwable.printStackTrace();
                    LogHelper.logToFileError(throwable);
                });
    }

    public static final class BaseReportData {

        public BaseReportData(int action) {
            this.action = action;
        }

        /**
         * SerializedName fixes the JSON key, so renaming the field does not change the payload.
         */
        @SerializedName("action")
        private final int action;

        @Override
        public String toString() {
            return "BaseReportData(action=" + action + ")";
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof BaseReportData)) {
                return false;
            }
            BaseReportData other = (BaseReportData) o;
            return action == other.action;
        }

        @Override
        public int hashCode() {
            // The action value is used directly as the hash, which stays consistent with equals
            // comparing only action.
            return action;
        }
    }
}
