/*
 * Base dialog that shows its layout as a small transparent, undimmed window placed by gravity plus
 * pixel offsets. Touches outside the dialog reach the window behind it. initView applies these
 * window settings, so a subclass that overrides initView must call super. Subclasses supply the
 * offsets and may override the gravity.
 */
package com.mivaria.operate.impl.message;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.mivaria.operate.impl.support.app.AbsDialog;

/**
 * 可穿透区域
 */
public abstract class TransmissionTouchDialog extends AbsDialog {

    public TransmissionTouchDialog(Activity ownerActivity, Builder builder) {
        super(ownerActivity, builder);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        applyTransparentWindow();
    }

    public final void applyTransparentWindow() {
        Window window = getWindow();

        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // With NOT_TOUCH_MODAL, touches outside the dialog's bounds go to the windows behind
            // it instead of being consumed.
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            // Clearing NOT_FOCUSABLE keeps the dialog able to take focus and key input.
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            window.setBackgroundDrawableResource(android.R.color.transparent);
            // A ColorDrawable with no colour is fully transparent; with dimming off, only the
            // layout itself is visible.
            window.setBackgroundDrawable(new ColorDrawable());
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            params.dimAmount = 0.0f;
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = getGravity();
            // x and y are measured inward from the edges named by getGravity.
            params.x = getOffsetX();
            params.y = getOffsetY();
            window.setAttributes(params);
        }
    }

    public int getGravity() {
        return Gravity.LEFT | Gravity.TOP;
    }

    public abstract int getOffsetX();

    public abstract int getOffsetY();
}
