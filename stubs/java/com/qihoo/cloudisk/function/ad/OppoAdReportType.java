// Stand-in for the app-store ad attribution SDK's event kinds (only those the app reports).
package com.qihoo.cloudisk.function.ad;

public enum OppoAdReportType {
    Register
}
