/*
 * Turns clicks into a cycle of animations: each click plays the animation for the current status,
 * and when that animation ends the status moves on by one, wrapping around, and the outside click
 * listener is told. The animations come from setStatusAnimation or from a layout attribute, and
 * the children of an AnimationSet each become one status. Only the inner click listener is
 * registered with the superclass, while setOnClickListener just stores the outside listener. The
 * outside listener is called straight from a click only when there is no animation to play. The
 * animating flag, set by the animation listener, makes clicks during a running animation do
 * nothing.
 */
package com.privelin.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.privelin.ResourceIds.Styleable;

import java.util.ArrayList;

public class AnimationImageView extends ImageView {

	/**
	 * Ordered animations, one per status; stays null until an animation is set, and then
	 * getStatusCount reports 1.
	 */
	public ArrayList<Animation> animations;
	public OnClickListener clickListener;
	public OnClickListener internalClickListener;
	public Animation.AnimationListener animationListener;
	/**
	 * Index into animations of the animation the next click plays.
	 */
	public int status;
	public boolean animating;

	public AnimationImageView(Context context) {
		super(context);
		initialize();
	}
	
	public AnimationImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
		// Must follow initialize, because setStatusAnimation attaches animationListener, which
		// initialize creates; in the other order the animations would get a null listener and the
		// status would never advance.
		applyAttributes(context, attrs, 0);
	}
	
	public AnimationImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
		applyAttributes(context, attrs, defStyle);
	}

	// Without any animation the view still has a single status.
	private int getStatusCount() {
		return animations == null ? 1 : animations.size();
	}
	
	public final void initialize() {
		animating = false;
		
		internalClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (animating) {
					return;
				}
				
				Animation currentAnimation = getCurAnimation();
				if (currentAnimation != null) {
					// startAnimation of this class ignores calls, so go to the superclass directly.
					AnimationImageView.super.startAnimation(currentAnimation);
				}
				else if (clickListener != null) {
					clickListener.onClick(v);
				}
			}
		};
		// Registered on the superclass because this class's own setOnClickListener only stores the
		// outside listener.
		super.setOnClickListener(internalClickListener);
		
		animationListener = new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				animating = true;
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				if (clickListener != null) {
					clickListener.onClick(AnimationImageView.this);
				}
				
				animating = false;
				// With three statuses, status 2 becomes (2 + 1) % 3 = 0, so the cycle starts over.
				status = (status + 1) % getStatusCount();
				clearAnimation();
			}
		};
		
		status = 0;
	}

	private Animation getCurAnimation() {
		int statusCount = getStatusCount();
		// With no animations set, this returns null and a click goes straight to the outside
		// listener.
		if (statusCount == 0 || animations == null) {
			return null;
		}
		
		// A negative status can reach here through setStatus, for example -1 % 3 = -1; no
		// animation plays then, and the click is passed on directly.
		if (status >= 0 && status < statusCount) {
			return animations.get(status);
		}
		
		return null;
	}
	
	public void setStatusAnimation(Animation animation) {
		if (animation == null) {
			return;
		}
		
		if (animations == null) {
			animations = new ArrayList<Animation>();
		}
		
		// Replaces any earlier statuses instead of appending to them.
		animations.clear();
		
		// Each child of a set becomes one status.
		if (animation instanceof AnimationSet) {
			AnimationSet animationSet = (AnimationSet) animation;
			for (Animation a : animationSet.getAnimations()) {
				a.setAnimationListener(animationListener);
				animations.add(a);
			}
		}
		else {
			animation.setAnimationListener(animationListener);
			animations.add(animation);
		}
		
		status = 0;
	}
	
	public void setStatus(int s) {
		// Wraps into range, for example 5 with three statuses gives 2; a negative argument keeps
		// its sign.
		status = s % getStatusCount();
	}
	
	// Animations are only started by clicks on this view.
	@Override
	public void startAnimation(Animation animation) {
	}
	
	@Override
	public void setOnClickListener(OnClickListener l) {
		clickListener = l;
	}

	public final void applyAttributes(Context context, AttributeSet attrs, int defStyle) {
        TypedArray a = context.obtainStyledAttributes(attrs, Styleable.AnimationImageView, defStyle, 0);
        // Reads the animation resource at index 0 of the styleable; 0 means the attribute is
        // absent, and then no animation is loaded.
        int animationId = a.getResourceId(0, 0);
        a.recycle();
        
        if (animationId != 0) {
        	setStatusAnimation(AnimationUtils.loadAnimation(context, animationId));
        }
	}
}
