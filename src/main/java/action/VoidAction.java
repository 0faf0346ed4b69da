package action;

/**
 * Action without arguments and without result.
 */
public interface VoidAction {
	/**
	 * Used as the success and failure actions of VipChecker.
	 */
	void call();
}
