/*
 * Pass-through onboarding dialog anchored 24dp from the left and 70dp from the bottom. Tapping the
 * image runs the action described by the "enter" JSON, and the close icon dismisses the dialog.
 */
package com.mivaria.operate.impl.message.onboarding;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.mivaria.operate.impl.message.TransmissionTouchDialog;
import com.mivaria.operate.impl.support.DLLRes;
import com.mivaria.operate.impl.vending.action.OperateActionImpl;
import com.mivaria.operate.support.Res;
import com.mivaria.operate.support.app.OnPreventMultipleClickListener;

import org.json.JSONObject;

class OnboardingDialog extends TransmissionTouchDialog {

    public final JSONObject enterData;

    public OnboardingDialog(Activity activity, JSONObject enterData) {
        super(activity, new Builder()
                .layout(Res.layout("thee_ope_impl_onboarding_dialog"))
                .theme(0));
        this.enterData = enterData;
        setOwnerActivity(activity);
    }

    @Override
    public int getGravity() {
        return Gravity.LEFT | Gravity.BOTTOM;
    }

    @Override
    public int getOffsetX() {
        return DLLRes.dip2px(24);
    }

    @Override
    public int getOffsetY() {
        return DLLRes.dip2px(70);
    }

    @Override
    public void initView() {
        // Applies the transparent, pass-through window with this class's gravity and offsets
        // before the views are bound.
        super.initView();

        ImageView ivClose = findViewById(Res.id("thee_ope_impl_onboarding_iv_close"));
        bindCloseButton(ivClose);

        final int ADVERTISEMENT = Res.id("thee_ope_impl_onboarding_iv");
        // The "enter" object is parsed again on each click, so every click builds a fresh action
        // model.
        setOnClick(ADVERTISEMENT, new OnPreventMultipleClickListener() {
            @Override
            public void OnPreventMultipleClick(View view) {
                OperateActionImpl.ProtocolSupportModel model = new OperateActionImpl.ProtocolSupportModel();
                model.parse(enterData);
                OperateActionImpl.perform(getOwnerActivity(), model);
            }
        });
    }

    public final void bindCloseButton(ImageView ivClose) {
        // The close click hands the close label to reportClick before dismissing.
        ivClose.setOnClickListener(v -> {
            String title = DLLRes.getString(Res.string("thee_ope_impl_trial_play_close"));
            reportClick(title);
            dismiss();
        });
    }

    public final void reportClick(String title) {

    }
}
