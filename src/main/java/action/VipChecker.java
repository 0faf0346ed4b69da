package action;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

/**
 * Runs appended VipCheckStep objects in order. onSuccess runs once every step has passed.
 */
public class VipChecker {
	public Context context;
	public Fragment fragment;
	public VipCheckStep firstStep = null;
	public VipCheckStep currentStep;

	public VoidAction onSuccess;
	public VoidAction onFailure;
	public Activity activity;

	public int retryCount = 0;

	/**
	 * A pass moves to the next step with retryCount reset. A fail reruns the step while
	 * accepts(retryCount) is true, otherwise calls onFailure if set. retryCount already includes
	 * the failed attempt, so the first failure asks accepts(1).
	 */
	public BooleanCallback callback = new BooleanCallback() {
		@Override
		public void onResult(boolean result) {
			if (result) {
				restart();
			} else {
				if (currentStep.accepts(retryCount)) {
					runCurrentStep();
				} else {
					if (onFailure != null) {
						onFailure.call();
					}
				}
			}
		}
	};

	public VipChecker(Activity activity) {
		this.activity = activity;
		this.context = activity;
		this.fragment = null;
	}

	public VipChecker(Fragment fragment) {
		this.fragment = fragment;
		this.activity = fragment.getActivity();
		this.context = fragment.getContext();
	}

	public VipChecker(Context context) {
		this.context = context;
		if (context instanceof Activity) {
			this.activity = (Activity) context;
		}
		this.fragment = null;
	}

	/**
	 * Start with first step of check rule. No fallback. This is used when you
	 * don't need one other than performing checking sequence itself.
	 */
	public VipChecker start(VoidAction onSuccess) {
		return startWithFallback(onSuccess, null);
	}


	/**
	 * Start with first step of check rule. This is used when you need a fallback. For
	 * example, you may need a fallback to hide a loading dialog or show a toast about being refused
	 * by checking procedure.
	 */
	public VipChecker startWithFallback(
			VoidAction onSuccess,
			VoidAction onFailure) {
		this.onSuccess = onSuccess;
		this.onFailure = onFailure;
		retryCount = 0;
		// append leaves currentStep at the tail, so it must be rewound to the head here.
		currentStep = firstStep;
		runCurrentStep();
		return this;
	}

	public final void runCurrentStep() {
		if (currentStep == null) {
			// Reached for an empty chain or after the last step passes. onSuccess must not be
			// null.
			onSuccess.call();
		} else {
			retryCount++;
			// check current step
			currentStep.check(callback);
		}
	}

	/**
	 * Restart next step of check sequence.
	 */
	public final void restart() {
		retryCount = 0;
		currentStep = currentStep.getNext();
		runCurrentStep();
	}

	/**
	 * Append a new check step
	 */
	public VipChecker append(VipCheckStep step) {
		// currentStep serves as the tail pointer while the chain is built.
		if (firstStep == null) {
			firstStep = step;
			currentStep = step;
		} else {
			currentStep.setNext(step);
			currentStep = step;
		}
		// With the Context constructor, activity is null unless the context is an Activity.
		currentStep.init(activity, fragment, context);
		return this;
	}
}
