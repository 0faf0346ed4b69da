package action;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

/**
 * One link in a singly linked chain. A null next ends the chain.
 */
public abstract class VipCheckStep {
	public VipCheckStep next;
	public Context context;

	/**
	 * Runs this step and reports whether it passed through callback.onResult(bool).
	 */
	abstract public void check(BooleanCallback callback);

	/**
	 * Returns whether the step is run again after a failed attempt.
	 */
	abstract public boolean accepts(int attempt);

	/**
	 * Set next step
	 */
	public void setNext(VipCheckStep step) {
		this.next = step;
	}

	/**
	 * Get next step
	 */
	public VipCheckStep getNext() {
		return this.next;
	}


	public Context getContext() {
		return context;
	}


	/**
	 * Only the context is kept here. Subclasses may override to use activity or fragment.
	 */
	public void init(Activity activity, Fragment fragment, Context context) {
		this.context = context;
	}
}
