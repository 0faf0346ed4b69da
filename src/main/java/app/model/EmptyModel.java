/*
 * Serializable model that adds no state to ModelBase.
 */
package app.model;

public class EmptyModel extends ModelBase {

	private static final long serialVersionUID = 9153190385184160479L;

}
