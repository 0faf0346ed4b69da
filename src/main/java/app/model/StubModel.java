/*
 * Serializable model exposing ratio, finished state, background image and colour accessors, each
 * of which throws NullPointerException instead of returning a value.
 */
package app.model;

public class StubModel extends AbstractModel {

    private static final long serialVersionUID = -667053835978241465L;

    public double getRatio() {
        throw new NullPointerException();
    }

    public boolean isFinished() {
        throw new NullPointerException();
    }

    public int getBackgroundImage() {
        throw new NullPointerException();
    }

    public int getBackgroundColor() {
        throw new NullPointerException();
    }
}
