/*
 * Supplies the text that LogReporter sends as the log_msg parameter of a report.
 */
package account.api;

public interface ReportContent {
    public String getContent();
}
