/*
 * Checks the onboarding popup, list id 7 with an enter.url, through the same host harness. It must
 * show as a non-modal, undimmed window at the bottom left. It must open its url once for two quick
 * taps, stay open after that, and on close let the next queued popup show. With no uid or no
 * activity it must complete without making any dialog.
 */
package com.mivaria.operate.impl.message.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.WindowManager;

import com.mivaria.operate.PopupTestBase;
import com.mivaria.operate.support.Res;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

public class OnboardingMessageTest extends PopupTestBase {

    @Test
    public void onboardingShowsBottomLeftNonModalRunsItsUrlAndCloses() throws Exception {
        // The second entry shows only after onboarding completes, which the last assertion relies
        // on.
        answer = list("{\"id\":\"7\",\"delay\":0,\"enter\":{\"url\":\"https://example.com/guide\"}}",
                "{\"id\":\"2\",\"delay\":0,\"title\":\"Maintenance\"}");
        login("alice");
        advance(1);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        assertEquals(Gravity.LEFT | Gravity.BOTTOM, params.gravity);
        assertTrue((params.flags & WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL) != 0);
        // Not touch-modal and not dimmed, so the game stays visible and takes touches outside the
        // window.
        assertEquals(0, params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // The second tap comes within the guard's interval and is ignored.
        dialog.findViewById(Res.id("thee_ope_impl_onboarding_iv")).performClick();
        dialog.findViewById(Res.id("thee_ope_impl_onboarding_iv")).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/guide", intent.getDataString());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(dialog.isShowing());

        // Close dismisses the dialog; idling runs its dismiss listener, which completes the popup
        // and lets Maintenance show.
        dialog.findViewById(Res.id("thee_ope_impl_onboarding_iv_close")).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertEquals("Maintenance", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
    }

    @Test
    public void onboardingWithoutUidOrActivityCompletesAtOnce() {
        int[] completed = {0};
        uid = null;
        // Calls consume directly, outside the server and the queue; no looper is idled, so each
        // case must run its callback synchronously.
        new OnboardingMessage(0, new JSONObject()).consume(() -> completed[0]++);
        uid = "42";
        activityGone = true;
        new OnboardingMessage(0, new JSONObject()).consume(() -> completed[0]++);

        assertEquals(2, completed[0]);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
