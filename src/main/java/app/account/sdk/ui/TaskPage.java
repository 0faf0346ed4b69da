package app.account.sdk.ui;

/** The account pages' error dialog: the same title, message and buttons as the message dialog. */
public class TaskPage extends InfoDialogBuilder {
}
