/*
 * Tags each handler class with its action code; runtime retention lets FileActionHandler read it
 * by reflection.
 */
package app.fileaction.handler;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface FileAction {

    int action();
}
