/*
 * Drives the popup queue end to end through login, the loopback server and the main-looper clock.
 * It expects that the request carries the common fields and the token. It also expects that popups
 * show one at a time in list order once their delays pass, that logout closes and drops them, that
 * unknown ids are skipped, and that a failed status or a non-zero code shows nothing.
 */
package com.mivaria.operate.impl.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;

import com.mivaria.operate.PopupTestBase;
import com.mivaria.operate.dll.DLLImplApk;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

public class MessageControllerTest extends PopupTestBase {

    /**
     * Builds one list entry whose content is the title plus " text", e.g. notice("3", 1, "Recall")
     * gives content "Recall text".
     */
    private static String notice(String id, int delay, String title) {
        return "{\"id\":\"" + id + "\",\"delay\":" + delay + ",\"title\":\"" + title + "\",\"content\":\"" + title + " text\"}";
    }

    /**
     * Returns null both when no alert was made and when the latest one is already dismissed.
     */
    private static AlertDialog shown() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static String title(AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getTitle());
    }

    /**
     * Clicking OK dismisses the dialog; idling runs the dismiss listener, which completes the
     * popup so the next one can show.
     */
    private static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void loginRequestsWithTokenAndShowsPopupsInOrderAfterTheirDelays() throws Exception {
        answer = list(notice("2", 2, "Maintenance"), notice("3", 1, "Recall"));
        login("alice");

        Map<String, String> request = requests.get(0);
        assertEquals("token-alice", request.get("token"));
        assertEquals("42", request.get("uid"));
        // The package of the Robolectric application, as read from DLLImplApk's context.
        assertEquals("com.mivaria.operate", request.get("package"));
        assertEquals(Build.MODEL, request.get("model"));
        assertEquals(Build.VERSION.RELEASE, request.get("os_version"));
        assertFalse(request.containsKey("fixed_type"));

        // The second entry is ready first, but waits for the first.
        advance(1);
        assertNull(ShadowDialog.getLatestDialog());
        advance(1);
        assertEquals("Maintenance", title(shown()));
        // Without OK, Maintenance stays up; Recall must wait for it, then show at once because its
        // one-second delay is long past.
        advance(3);
        assertEquals("Maintenance", title(shown()));
        ok(shown());
        assertEquals("Recall", title(shown()));
    }

    @Test
    public void sameUidWithAnotherAccountSendsDualOpen() throws Exception {
        answer = list();
        login("alice");
        login("bob");
        login("bob");

        assertFalse(requests.get(0).containsKey("fixed_type"));
        // The same uid 42 logging in as bob after alice is expected to send dual_open; bob again
        // sends none, so only an account change on the same uid counts.
        assertEquals("dual_open", requests.get(1).get("fixed_type"));
        assertFalse(requests.get(2).containsKey("fixed_type"));
    }

    @Test
    public void logoutClosesTheShownPopupAndDropsThePendingOnes() throws Exception {
        answer = list(notice("2", 1, "Maintenance"), notice("3", 3, "Recall"));
        login("alice");
        advance(1);
        AlertDialog first = shown();

        // Logout while Maintenance shows must close it, and Recall, due at three seconds, must not
        // appear in the next five.
        DLLImplApk.singleton().onLogout();
        ShadowLooper.idleMainLooper();
        assertFalse(first.isShowing());
        advance(5);
        assertNull(shown());
    }

    @Test
    public void otherPopupsShowTitleAndContentAndUnknownIdsAreDropped() throws Exception {
        // Ids 1, 2, 3, 4 and 6 are expected as plain title-and-content popups and id 99 to be
        // skipped, so the loop meets five dialogs in list order.
        answer = list(notice("1", 0, "MultiApp"), notice("99", 0, "Unknown"), notice("2", 0, "Maintain"),
                notice("3", 0, "Recall"), notice("4", 0, "Welfare"), notice("6", 0, "TransferGame"));
        login("alice");
        advance(1);

        for (String name : new String[]{"MultiApp", "Maintain", "Recall", "Welfare", "TransferGame"}) {
            AlertDialog dialog = shown();
            assertEquals(name, title(dialog));
            assertEquals(name + " text", String.valueOf(shadowOf(dialog).getMessage()));
            ok(dialog);
        }
        assertNull(shown());
    }

    @Test
    public void failedAnswerShowsNothing() throws Exception {
        // Status 500 fails success() even though the body's code is 0.
        status = 500;
        answer = list(notice("2", 0, "Maintenance"));
        login("alice");
        status = 200;
        // HTTP 200 with code 1 also fails, so both logins send a request but neither shows a
        // popup.
        answer = "{\"code\":1,\"data\":{\"list\":[" + notice("2", 0, "Maintenance") + "]}}";
        login("alice");

        advance(3);
        assertEquals(2, requests.size());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
