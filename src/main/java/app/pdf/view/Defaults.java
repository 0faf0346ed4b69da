/*
 * Class with no fields or methods, exposed as one shared INSTANCE.
 */
package app.pdf.view;

public class Defaults {
    public static final Defaults INSTANCE = new Defaults();
}
