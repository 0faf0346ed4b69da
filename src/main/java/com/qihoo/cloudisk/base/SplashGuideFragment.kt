/*
 * Plays a guide page that animates eleven ImageViews into place. onViewCreated hides all of them
 * and gives sprite8 a RotatingDrawable. bindContent starts every sprite's animation once per view
 * lifetime, and only while isActive. onDestroyView resets the flag so a recreated view replays.
 * Each helper sets a start state (alpha 0, plus scale or offset), then animates to the rest state
 * after 100 ms plus its delay.
 */
package com.qihoo.cloudisk.base

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.qihoo.cloudisk.R
import com.qihoo.cloudisk.ViewIds
import com.qihoo.cloudisk.widget.RotatingDrawable

class SplashGuideFragment : ContentFragment() {

	/**
	 * Set by the first effective bindContent and cleared in onDestroyView. Repeated bindContent
	 * calls therefore don't restart animations midway.
	 */
	private var animationStarted: Boolean = false

	override fun onCreateView(
		inflater: LayoutInflater, container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		return inflater.inflate(R.layout.fragment_splash_guide1, container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		// INVISIBLE rather than GONE keeps each sprite laid out, so measured sizes such as those
		// used for sprite9's pivot stay valid.
		requireView()
			.findViewById<ImageView>(`ViewIds`.Id.guide_sprite1)
			.visibility = View.INVISIBLE
		requireView()
			.findViewById<ImageView>(`ViewIds`.Id.guide_sprite4)
			.visibility = View.INVISIBLE
		requireView()
			.findViewById<ImageView>(`ViewIds`.Id.guide_sprite5)
			.visibility = View.INVISIBLE
		requireView()
			.findViewById<ImageView>(`ViewIds`.Id.guide_sprite6)
			.visibility = View.INVISIBLE
		requireView()
			.findViewById<ImageView>(`ViewIds`.Id.guide_sprite2)
			.visibility = View.INVISIBLE
		requireView()
			.findViewById<ImageView>(`ViewIds`.Id.guide_sprite3)
			.visibility = View.INVISIBLE
		requireView()
			.findViewById<ImageView>(`ViewIds`.Id.guide_sprite9)
			.visibility = View.INVISIBLE
		requireView()
			.findViewById<ImageView>(`ViewIds`.Id.guide_sprite10)
			.visibility = View.INVISIBLE
		requireView()
			.findViewById<ImageView>(`ViewIds`.Id.guide_sprite11)
			.visibility = View.INVISIBLE
		requireView()
			.findViewById<ImageView>(`ViewIds`.Id.guide_sprite7)
			.visibility = View.INVISIBLE
		requireView()
			.findViewById<ImageView>(`ViewIds`.Id.guide_sprite8)
			.visibility = View.INVISIBLE

		// The drawable is installed while sprite8 is hidden, before fadeInSprite8 reveals it.
		requireView()
			.findViewById<ImageView>(`ViewIds`.Id.guide_sprite8)
			.setImageDrawable(RotatingDrawable(context, R.drawable.guide_rotate, 700))
	}

	override fun onDestroyView() {
		super.onDestroyView()
		animationStarted = false
	}

	override fun bindContent() {
		// isActive comes from ContentFragment, and an inactive page defers the animation to a
		// later bindContent.
		if (!isActive || animationStarted) {
			return
		}

		animationStarted = true

		// With the base 100 ms, sprites 1 and 4 run from 100 to 400 ms, 5 from 200 to 400, and 6
		// from 200 to 300. Sprites 2 and 9 run from 400 to 700, 3, 10 and 11 from 700 to 1000, and
		// 7 and 8 from 400 to 1000.
		slideInSprite1(300, 0)
		slideInSprite4(300, 0)
		slideInSprite5(200, 100)
		fadeInSprite6(100, 100)
		popInSprite2(300, 300)
		popInSprite9(300, 300)
		popInSprite3(300, 600)
		fadeInSprite10(300, 600)
		popInSprite11(300, 600)
		fadeInSprite7(600, 300)
		fadeInSprite8(600, 300)
	}

	/**
	 * There is no pivot set here, so the sprite grows from zero about the view's default pivot,
	 * its centre.
	 */
	private fun popInSprite3(duration: Long, delay: Long) {
		val subject = requireView().findViewById<ImageView>(`ViewIds`.Id.guide_sprite3)
		subject.visibility = View.VISIBLE
		subject.alpha = 0f
		subject.scaleX = 0f
		subject.scaleY = 0f
		subject.animate()
			.alpha(1f)
			.scaleX(1f).scaleY(1f)
			.setStartDelay(100 + delay)
			.setDuration(duration)
			.start()
	}

	private fun popInSprite9(duration: Long, delay: Long) {
		val subject = requireView().findViewById<ImageView>(`ViewIds`.Id.guide_sprite9)
		// Pivoting on the bottom-right corner makes it grow out of that corner. A zero size would
		// put the pivot at the top-left instead.
		subject.pivotX = subject.width.toFloat()
		subject.pivotY = subject.height.toFloat()
		subject.visibility = View.VISIBLE
		subject.alpha = 0f
		subject.scaleX = 0f
		subject.scaleY = 0f
		subject.animate()
			.alpha(1f)
			.scaleX(1f).scaleY(1f)
			.setStartDelay(100 + delay)
			.setDuration(duration)
			.start()
	}

	private fun fadeInSprite10(duration: Long, delay: Long) {
		val subject = requireView().findViewById<ImageView>(`ViewIds`.Id.guide_sprite10)
		subject.visibility = View.VISIBLE
		subject.alpha = 0f
		subject.animate()
			.alpha(1f)
			.setStartDelay(100 + delay).setDuration(duration).start()
	}

	private fun popInSprite11(duration: Long, delay: Long) {
		val subject = requireView().findViewById<ImageView>(`ViewIds`.Id.guide_sprite11)
		// Grows outward from its top-left corner.
		subject.pivotX = 0f
		subject.pivotY = 0f
		subject.visibility = View.VISIBLE
		subject.alpha = 0f
		subject.scaleX = 0f
		subject.scaleY = 0f
		subject.animate()
			.alpha(1f)
			.scaleX(1f).scaleY(1f)
			.setStartDelay(100 + delay).setDuration(duration).start()
	}

	private fun fadeInSprite7(duration: Long, delay: Long) {
		val subject = requireView().findViewById<ImageView>(`ViewIds`.Id.guide_sprite7)
		subject.visibility = View.VISIBLE
		subject.alpha = 0f
		subject.animate()
			.alpha(1f)
			.setStartDelay(100 + delay).setDuration(duration).start()
	}

	private fun fadeInSprite8(duration: Long, delay: Long) {
		val subject = requireView().findViewById<ImageView>(`ViewIds`.Id.guide_sprite8)
		subject.visibility = View.VISIBLE
		subject.alpha = 0f
		subject.animate()
			.alpha(1f)
			.setStartDelay(100 + delay).setDuration(duration).start()
	}

	private fun popInSprite2(duration: Long, delay: Long) {
		val subject = requireView().findViewById<ImageView>(`ViewIds`.Id.guide_sprite2)
		subject.visibility = View.VISIBLE
		subject.alpha = 0f
		// It starts at half size, so the pop is milder than for sprites 3, 9 and 11.
		subject.scaleX = 0.5f
		subject.scaleY = 0.5f
		subject.animate()
			.alpha(1f)
			.scaleX(1f).scaleY(1f)
			.setStartDelay(100 + delay)
			.setDuration(duration)
			.start()
	}

	private fun fadeInSprite6(duration: Long, delay: Long) {
		val subject = requireView().findViewById<ImageView>(`ViewIds`.Id.guide_sprite6)
		subject.visibility = View.VISIBLE
		subject.alpha = 0f
		subject.animate()
			.alpha(1f)
			.setStartDelay(100 + delay).setDuration(duration).start()
	}

	private fun slideInSprite5(duration: Long, delay: Long) {
		val subject = requireView().findViewById<ImageView>(`ViewIds`.Id.guide_sprite5)
		// The current translation is saved as the target, so the sprite ends at its layout offset
		// after starting 20dp right and 20dp down. At density 2.0, that is 40 px each way.
		val baseXOffset = subject.translationX
		val baseYOffset = subject.translationY
		subject.visibility = View.VISIBLE
		subject.alpha = 0f
		subject.translationX += dpToPx(20)
		subject.translationY += dpToPx(20)
		subject.animate()
			.translationX(baseXOffset)
			.translationY(baseYOffset)
			.alpha(1f)
			.setStartDelay(100 + delay).setDuration(duration).start()
	}

	private fun slideInSprite4(duration: Long, delay: Long) {
		val subject = requireView().findViewById<ImageView>(`ViewIds`.Id.guide_sprite4)
		val baseXOffset = subject.translationX
		val baseYOffset = subject.translationY
		subject.visibility = View.VISIBLE
		subject.alpha = 0f
		// It starts 140dp left and 180dp below its saved offset, then slides diagonally back.
		subject.translationX -= dpToPx(140)
		subject.translationY += dpToPx(180)
		subject.animate()
			.translationX(baseXOffset)
			.translationY(baseYOffset)
			.alpha(1f)
			.setStartDelay(100 + delay).setDuration(duration).start()
	}

	private fun slideInSprite1(duration: Long, delay: Long) {
		val subject = requireView().findViewById<ImageView>(`ViewIds`.Id.guide_sprite1)
		subject.visibility = View.VISIBLE
		subject.alpha = 0f
		// It starts 350dp above, but ends at translationY 0 rather than at a saved base.
		subject.translationY -= dpToPx(350)
		subject.animate()
			.translationY(0f)
			.alpha(1f)
			.setStartDelay(100 + delay).setDuration(duration).start()
	}

	/**
	 * Converts dp to whole pixels by truncation, for example 350dp at density 2.75 gives 962.5,
	 * which becomes 962. The context must be attached, or the assertion throws.
	 */
	private fun dpToPx(dp: Int): Int {
		return TypedValue.applyDimension(
			TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(),
			context!!.resources.displayMetrics
		).toInt()
	}
}
