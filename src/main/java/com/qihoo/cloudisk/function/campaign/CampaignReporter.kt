/*
 * Reports a click on a campaign image or close button to the server and only logs the outcome.
 * report reads the account's qid and eid, serialises the action code into JSON and sends it with
 * the entry id through CampaignApi.report.
 */
package com.qihoo.cloudisk.function.campaign

import com.google.gson.annotations.SerializedName
import com.qihoo.cloudisk.function.account.AccountManager
import com.qihoo.cloudisk.sdk.net.model.NetModel
import com.qihoo.cloudisk.sdk.utils.JsonUtils
import com.qihoo.cloudisk.utils.log.LogUtil
import rx.functions.Action1
import rx.schedulers.Schedulers

object CampaignReporter {

    fun report(action: ReportAction, config: CampaignConfigItem) {
        val accountManager = AccountManager.getInstance()
        val qid = accountManager.qid
        val eid = AccountManager.getInstance().eid
        // A null id throws here, before any request is built.
        val id = config.id!!
        val data = buildReportJson(action.raw)
        // observeOn puts the logging callbacks on an io thread. Failures are only logged, and
        // nothing is retried or returned to the caller.
        CampaignApi.report(qid, eid, id, data).observeOn(Schedulers.io()).subscribe(SuccessLogger(id), ErrorLogger)
    }

    /**
     * Gson writes the annotated field, e.g. ACTION_CLICK_CLOSE gives {"action":2}.
     */
    private fun buildReportJson(action: Int): String = JsonUtils.getGson().toJson(ReportData(action))

    enum class ReportAction constructor(val raw: Int) {
        ACTION_CLICK_IMAGE(1),
        ACTION_CLICK_CLOSE(2)
    }

    private class SuccessLogger(private val id: String) : Action1<NetModel> {
        override fun call(o: NetModel) {
            logSuccess(o)
        }

        fun logSuccess(model: NetModel) {
            LogUtil.debug("CampaignReporter", "report success,id=$id")
        }
    }

    private object ErrorLogger : Action1<Throwable> {
        override fun call(o: Throwable) {
            logError(o)
        }

        fun logError(e: Throwable) {
            e.printStackTrace()
            LogUtil.logException(e)
        }
    }

    data class ReportData constructor(@SerializedName("action") private val action: Int) {
        override fun toString(): String = "BaseReportData(action=$action)"
    }
}
