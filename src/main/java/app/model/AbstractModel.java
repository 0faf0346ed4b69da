/*
 * Abstract, serializable model base that adds nothing to ModelBase's constructor behaviour.
 */
package app.model;

public abstract class AbstractModel extends ModelBase {
	private static final long serialVersionUID = 1L;
}
