/*
 * Hosts the red envelope screen. It reuses the fragment already in the content container, as after
 * a recreation, or adds a new one. Either way, it gives that fragment a fresh presenter on every
 * onCreate. start opens the screen with a plain explicit Intent.
 */
package com.qihoo.cloudisk.function.invite.coupon

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.qihoo.cloudisk.base.BaseActivity
import app.invite.redenvelope.RedEnvelopeFragment
import app.invite.redenvelope.RedEnvelopePresenterImpl
import app.invite.redenvelope.RedEnvelopeSourceImpl

class MyCouponActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fragment restored by the fragment manager is found here, which prevents a second copy
        // from being stacked on rotation.
        val myFragement = supportFragmentManager.findFragmentById(android.R.id.content) as? RedEnvelopeFragment
                ?: RedEnvelopeFragment().also {
                    supportFragmentManager.beginTransaction().replace(android.R.id.content, it).commit()
                }
        // commit is asynchronous, so for a new fragment the presenter is set before its view is
        // created, which is the order the fragment expects.
        myFragement.setPresenter(RedEnvelopePresenterImpl(myFragement, RedEnvelopeSourceImpl()))
    }

    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, MyCouponActivity::class.java))
        }
    }
}
