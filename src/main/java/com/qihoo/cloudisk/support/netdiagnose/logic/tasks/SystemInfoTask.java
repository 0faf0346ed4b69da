package com.qihoo.cloudisk.support.netdiagnose.logic.tasks;

import android.content.pm.PackageInfo;
import android.os.Build;

import app.net.task.base.NetDiagnosisTask;

/**
 * 系统信息: device model, Android version and the app's version, for the diagnosis report.
 */
public class SystemInfoTask extends NetDiagnosisTask {

    @Override
    public TaskResult execute() {
        TaskResult result = new TaskResult();
        publish(NetDiagnosisTask.flagAll, "", "系统信息:\n");
        publish(NetDiagnosisTask.flagAll, "", "    机型: ", Build.MANUFACTURER, " ", Build.MODEL, "\n");
        publish(NetDiagnosisTask.flagAll, "", "    系统版本: Android ", Build.VERSION.RELEASE,
                " (API ", Build.VERSION.SDK_INT, ")\n");
        try {
            PackageInfo info = getContext().getPackageManager()
                    .getPackageInfo(getContext().getPackageName(), 0);
            publish(NetDiagnosisTask.flagAll, "", "    应用版本: ", info.versionName, "\n");
        } catch (Throwable e) {
            publish(NetDiagnosisTask.flagAll, "ERROR_SystemInfoTask", "exec error: ", e, "\n");
        }
        result.success = true;
        return result;
    }
}
