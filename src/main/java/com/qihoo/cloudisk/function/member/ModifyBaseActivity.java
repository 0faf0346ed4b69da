/*
 * Base for screens that pick a department: the result of request 100 is passed to the presenter
 * that each subclass returns from getModifyController.
 */
package com.qihoo.cloudisk.function.member;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.cloudisk.base.BaseActivity;

import app.member.depart.DepartListResponse;
import app.member.invite.InviteSharePresenter;

public abstract class ModifyBaseActivity extends BaseActivity {

    public abstract InviteSharePresenter getModifyController();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            // The flag defaults to true, so an OK result without it binds null, the same as the
            // belong_company case.
            boolean belongCompany = data.getBooleanExtra("belong_company", true);
            if (belongCompany) {
                getModifyController().bindDepart(null);
            } else {
                DepartListResponse.Department department = (DepartListResponse.Department) data.getSerializableExtra("choose_result");
                getModifyController().bindDepart(department);
            }
        }
    }
}
