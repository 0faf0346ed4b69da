/*
 * Shows the signed-in account's enterprise details read-only and, when the account's isAutoRenew
 * flag is set, lets the user switch to an edit form and save it. onCreate fills the fields from
 * AccountManager's accountInfo, attaches focus listeners and ClearButtonWatcher instances to
 * toggle each field's clear button, and hides the edit-only rows. Tapping 编辑 calls enableEditMode,
 * which reveals the mobile input, captcha and zone picker, and sets a 保存 action. The zone picker
 * button's tag carries the chosen zone code to both the captcha request and the save. A successful
 * captcha request starts a CountdownHandler on the send button, and saving validates the form,
 * serialises a CompanyInfo2 with Gson and sends it through EnterpriseApi.modifyEnterprise.
 */
package com.qihoo.cloudisk.function.company

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Selection
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import weltatro.account.model.EnterpriseInfo
import app.net.api.ResultCallback
import app.common.network.BooleanResponse
import app.common.network.NetResponse
import app.common.dialog.ToastUtils
import app.cloud.client.feature.account.AccountManager
import app.enterprise.EnterpriseApi
import enterprise.CompanyInfo2
import app.common.util.Analytics
import com.qihoo.cloudisk.widget.form.ZonePickerDialog
import com.google.gson.Gson
import com.qihoo.cloudisk.R
import com.qihoo.cloudisk.base.BaseActivity
import com.qihoo.cloudisk.widget.titlebar.TitleBarLayout

class CompanyInfoActivity : BaseActivity() {
    companion object Launcher{
        @JvmStatic
        fun launch(context: Context) {
            val intent = Intent(context, CompanyInfoActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * Back handling depends on attached fragments: none means the normal back behaviour; exactly
     * one is removed with a fresh transaction rather than popped, so it goes whether or not it was
     * added to the back stack; two or more pop the back stack once.
     */
    override fun onBackPressed() {
        val fragments = supportFragmentManager.fragments
        if (fragments.isEmpty()) {
            super.onBackPressed()
        } else {
            if (supportFragmentManager.fragments.size == 1) {
                supportFragmentManager.beginTransaction().remove(fragments.last()).commit()
            } else {
                supportFragmentManager.popBackStack()
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_company_info)
        val titleBarLayout = findViewById<TitleBarLayout>(R.id.title_bar)
        titleBarLayout.setTitle("企业信息")
        // Edit and save are offered only when the account's isAutoRenew flag is true; otherwise
        // the page stays read-only with no title-bar action.
        if (AccountManager.getInstance().isAutoRenew) {
            titleBarLayout.setRightTextWithColor("编辑", Color.parseColor("#10182E")) {
                enableEditMode()
                // Set inside the edit click, so the save action exists only after edit mode has
                // been entered.
                titleBarLayout.setRightText("保存", View.OnClickListener {
                    // The account's stored email identifies the caller in the request, while the
                    // email typed in the form travels inside the JSON body.
                    val email: String? = AccountManager.getInstance().email
                    val companyName: String = findViewById<EditText>(R.id.et_company_name).text.toString()
                    val contactName: String = findViewById<EditText>(R.id.et_contact_name).text.toString()
                    val eMail: String = findViewById<EditText>(R.id.et_email).text.toString()
                    val mobile: String = findViewById<EditText>(R.id.et_mobile_input).text.toString()
                    // The typed mobile is sent with the picker's zone, as used for the captcha.
                    val phoneZone = pickedZone()
                    val captcha : String = findViewById<EditText>(R.id.et_captcha).text.toString()
                    // Built before validation but sent only once every check below passes.
                    val companyInfo2 = CompanyInfo2(captcha, phoneZone, contactName, companyName, mobile, eMail)
                    // Checks run in form order and the first empty field shows its warning and
                    // aborts; TextUtils.isEmpty only tests for zero length, so text made of spaces
                    // passes.
                    if (TextUtils.isEmpty(companyName)) {
                        ToastUtils.showWarningText(this, "企业名称不能为空")
                        return@OnClickListener
                    }
                    if (TextUtils.isEmpty(contactName)) {
                        ToastUtils.showWarningText(this, "联系人不能为空")
                        return@OnClickListener
                    }
                    if (TextUtils.isEmpty(eMail)) {
                        ToastUtils.showWarningText(this, "邮箱不能为空")
                        return@OnClickListener
                    }
                    if (TextUtils.isEmpty(mobile)) {
                        ToastUtils.showWarningText(this, "手机号不能为空")
                        return@OnClickListener
                    }

                    if (TextUtils.isEmpty(captcha)) {
                        ToastUtils.showWarningText(this, "验证码不能为空")
                        return@OnClickListener
                    }

                    EnterpriseApi.getInstance()
                        .modifyEnterprise(email, Gson().toJson(companyInfo2), object : ResultCallback<BooleanResponse> {
                            override fun onSuccess(booleanResponse: BooleanResponse?) {
                                ToastUtils.showSuccessText(this@CompanyInfoActivity, "保存成功")
                                // Handler() binds to the calling thread's looper; the page closes
                                // two seconds after the success toast is shown.
                                Handler().postDelayed({
                                    finish()
                                }, 2000)
                            }

                            override fun onFailure(i: Int, s: String?): Boolean {
                                return false
                            }
                        })
                })
            }
        }
        // Without account info the method returns here, so the fields stay empty, no focus
        // listeners or watchers are attached, the edit-only rows keep their layout visibility and
        // no analytics event is sent.
        val companyInfo: EnterpriseInfo = AccountManager.getInstance().accountInfo ?: return
        findViewById<EditText>(R.id.et_company_name).setText(companyInfo.enterpriseName)
        findViewById<EditText>(R.id.et_contact_name).setText(companyInfo.userName)
        findViewById<EditText>(R.id.et_email).setText(companyInfo.userEmail)
        // A blank or whitespace-only email hides the email field in view mode; enableEditMode
        // shows it again.
        if (companyInfo.userEmail.trim().length == 0) {
            findViewById<EditText>(R.id.et_email).visibility = View.GONE
        }
        // The read-only mobile field shows zone and number joined by a space, e.g. phoneZone "+86"
        // and userPhone "123" give "+86 123"; the editable input below gets the bare number.
        findViewById<EditText>(R.id.et_mobile).setText("${companyInfo.phoneZone} ${companyInfo.userPhone}")
        findViewById<EditText>(R.id.et_mobile_input).setText(companyInfo.userPhone)
        // Each focus listener shows its field's clear button only while the field is focused and
        // non-empty, so leaving a field hides its button.
        findViewById<EditText>(R.id.et_company_name).setOnFocusChangeListener { view, hasFocus ->
            findViewById<ImageButton>(R.id.clear_name).visibility =
                if (hasFocus && (view as EditText).text.isNotEmpty()) View.VISIBLE else View.GONE

            if (hasFocus) {
                val editText = findViewById<EditText>(R.id.et_company_name)
                // Moves the cursor to the end of the company name whenever the field gains focus.
                Selection.setSelection(editText.text, editText.text.length)

            }
        }

        findViewById<EditText>(R.id.et_contact_name).setOnFocusChangeListener { view, hasFocus ->
            findViewById<ImageButton>(R.id.clear_contact).visibility =
                if (hasFocus && (view as EditText).text.isNotEmpty()) View.VISIBLE else View.GONE
        }

        findViewById<EditText>(R.id.et_email).setOnFocusChangeListener { view, hasFocus ->
            findViewById<ImageButton>(R.id.clear_email).visibility =
                if (hasFocus && (view as EditText).text.isNotEmpty()) View.VISIBLE else View.GONE
        }
        findViewById<EditText>(R.id.et_mobile).setOnFocusChangeListener { view, hasFocus ->
            findViewById<ImageButton>(R.id.clear_mobile).visibility =
                if (hasFocus && (view as EditText).text.isNotEmpty()) View.VISIBLE else View.GONE
        }
        findViewById<EditText>(R.id.et_mobile_input).setOnFocusChangeListener { view, hasFocus ->
            findViewById<ImageButton>(R.id.clear_mobile_input).visibility =
                if (hasFocus && (view as EditText).text.isNotEmpty()) View.VISIBLE else View.GONE
        }
        findViewById<EditText>(R.id.et_captcha).setOnFocusChangeListener { view, hasFocus ->
            findViewById<ImageButton>(R.id.clear_captcha).visibility =
                if (hasFocus && (view as EditText).text.isNotEmpty()) View.VISIBLE else View.GONE
        }
        // Registered after the fields are filled, so the prefilled text does not toggle the clear
        // buttons; from here on every text change, including a clear-button tap, shows or hides
        // the matching button by emptiness alone, regardless of focus.
        findViewById<EditText>(R.id.et_company_name).addTextChangedListener(
            ClearButtonWatcher(findViewById<ImageButton>(R.id.clear_name))
        )
        findViewById<EditText>(R.id.et_contact_name).addTextChangedListener(
            ClearButtonWatcher(findViewById<ImageButton>(R.id.clear_contact))
        )
        findViewById<EditText>(R.id.et_email).addTextChangedListener(
            ClearButtonWatcher(findViewById<ImageButton>(R.id.clear_email))
        )
        findViewById<EditText>(R.id.et_mobile_input).addTextChangedListener(
            ClearButtonWatcher(findViewById<ImageButton>(R.id.clear_mobile_input))
        )
        findViewById<EditText>(R.id.et_mobile).addTextChangedListener(
            ClearButtonWatcher(findViewById<ImageButton>(R.id.clear_mobile))
        )
        findViewById<EditText>(R.id.et_captcha).addTextChangedListener(
            ClearButtonWatcher(findViewById<ImageButton>(R.id.clear_captcha))
        )

        // These rows belong to edit mode and stay hidden until enableEditMode reveals them.
        findViewById<LinearLayout>(R.id.layout_input_mobile).visibility = View.GONE
        findViewById<LinearLayout>(R.id.layout_captcha).visibility = View.GONE
        findViewById<View>(R.id.divider1).visibility = View.GONE

        Analytics.reportEvent(applicationContext, "company_info_page_show")
    }

    /**
     * currentZone is the picker button's current label; the listener receives the chosen item.
     */
    fun showZonePicker(currentZone: String, listener: ZonePickerDialog.ZoneSelectListener) {
        val dialog = ZonePickerDialog(this, currentZone)
        dialog.setOnZoneSelectListener(listener)
        dialog.show()
    }

    /**
     * Requests a captcha for the given zone and number, sent along with the account's stored
     * email.
     */
    fun sendCaptcha(zone: String, mobile: String) {

        val email = AccountManager.getInstance().email
        EnterpriseApi.getInstance().getCaptcha(email, zone, mobile, object : ResultCallback<NetResponse> {
            @SuppressLint("SetTextI18n")
            override fun onSuccess(callBack: NetResponse?) {
                // On success the button is disabled and labelled 剩余120秒; the handler's first
                // message is sent at once and decrements before drawing, so the label shows 119
                // almost immediately and the button is re-enabled when the count reaches zero,
                // about 119 seconds later.
                var countdown = 120
                findViewById<TextView>(R.id.btnSendCaptcha).text = "剩余${countdown}秒"
                findViewById<TextView>(R.id.btnSendCaptcha).setEnabled(false)
                CountdownHandler(countdown, this@CompanyInfoActivity, Looper.getMainLooper()).sendEmptyMessage(0)
            }

            override fun onFailure(i: Int, s: String): Boolean {
                return false
            }
        })
    }

    /**
     * Switches the page into the edit form: reveals the email field even if it was hidden as
     * blank, replaces the combined mobile display with the mobile-input, captcha and divider rows,
     * and enables the four text fields named below.
     */
    @SuppressLint("SetTextI18n")
    fun enableEditMode() {
        findViewById<EditText>(R.id.et_email).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.layout_mobile).visibility = View.GONE
        findViewById<LinearLayout>(R.id.layout_input_mobile).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.layout_captcha).visibility = View.VISIBLE
        findViewById<View>(R.id.divider1).visibility = View.VISIBLE
        findViewById<EditText>(R.id.et_company_name).isEnabled = true
        findViewById<EditText>(R.id.et_contact_name).isEnabled = true
        findViewById<EditText>(R.id.et_email).isEnabled = true
        findViewById<EditText>(R.id.et_mobile).isEnabled = true

        // Clear buttons get their click actions only here; each empties its field, and the field's
        // watcher then hides the button because the text is empty.
        findViewById<ImageButton>(R.id.clear_name).setOnClickListener {
            findViewById<EditText>(R.id.et_company_name).setText("")
        }
        findViewById<ImageButton>(R.id.clear_contact).setOnClickListener {
            findViewById<EditText>(R.id.et_contact_name).setText("")
        }
        findViewById<ImageButton>(R.id.clear_email).setOnClickListener {
            findViewById<EditText>(R.id.et_email).setText("")
        }
        findViewById<ImageButton>(R.id.clear_mobile).setOnClickListener {
            findViewById<EditText>(R.id.et_mobile).setText("")
        }
        findViewById<ImageButton>(R.id.clear_mobile_input).setOnClickListener {
            findViewById<EditText>(R.id.et_mobile_input).setText("")
        }

        findViewById<ImageButton>(R.id.clear_captcha).setOnClickListener {
            findViewById<EditText>(R.id.et_captcha).setText("")
        }
        // Sends the captcha to the zone from pickedZone and the mobile input with surrounding
        // spaces trimmed.
        findViewById<TextView>(R.id.btnSendCaptcha).setOnClickListener {
            val zone = pickedZone()
            val mobile: String = findViewById<EditText>(R.id.et_mobile_input).text.toString().trim()
            sendCaptcha(zone, mobile)
        }
        // The picker callback stores the chosen item's name as the label and its code in the tag,
        // so later reads through pickedZone send the code, not the displayed name.
        findViewById<TextView>(R.id.btnPickZone).setOnClickListener {
            showZonePicker(findViewById<TextView>(R.id.btnPickZone).text.toString()) { item ->
                findViewById<TextView>(R.id.btnPickZone).text = item.name
                findViewById<TextView>(R.id.btnPickZone).tag = item.code
            }
        }
    }

    // The picked zone's code, kept in the picker button's tag (its label shows the zone's name);
    // before any pick, the button's own label ("+86").
    private fun pickedZone(): String {
        val button = findViewById<TextView>(R.id.btnPickZone)
        // The tag is set only in the picker callback, so the label fallback covers view mode and
        // edit mode before any pick.
        return button.tag as String? ?: button.text.toString().trim()
    }
}
