/*
 * Lifecycle an import view can trigger: start the checks, execute the import, or cancel it.
 */
package app.fileaction.handler;

public interface  ImportTask{

    void execute();

    void cancel();

    void start();
}
