/*
 * Robolectric tests of TrialPlayReminderDialog built on PopupTestBase. Each test puts its popup
 * list in `answer`, logs a user in, then advances the clock so the dialog shows. It then finds the
 * dialog's views by resource name and checks the countdown text, the events recorded in `events`,
 * and when the dialog closes. The exposure event comes first in `events`, so a click event is read
 * at index 1.
 */
package com.mivaria.operate.impl.message.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mivaria.operate.PopupTestBase;
import com.mivaria.operate.support.Res;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import android.animation.ValueAnimator;

public class TrialPlayReminderDialogTest extends PopupTestBase {

    /**
     * The event JSON up to, but not including, its closing brace. Tests append "}" for the
     * exposure event, or ",\"element_name\":...}" for a click.
     */
    private static final String PAGE = "{\"current_page\":\"Trial play reminder\"";

    @Before
    public void animateAtOnce() {
        // Robolectric moves the clock on with each frame of a running animation; the bar's
        // animation would move it 5 s at once.
        ValueAnimator.setDurationScale(0);
    }

    /**
     * Wraps the fields in a popup entry with id "5" and delay 0. For example,
     * "\"limit_seconds\":10" becomes {"id":"5","delay":0,"limit_seconds":10}.
     */
    private static String reminder(String fields) {
        return "{\"id\":\"5\",\"delay\":0," + fields + "}";
    }

    /**
     * Takes the newest dialog one second after login. The cast throws if the first popup shown is
     * not a reminder. Later entries wait behind it, as the first test shows.
     */
    private TrialPlayReminderDialog show(String... popups) throws InterruptedException {
        answer = list(popups);
        login("alice");
        advance(1);
        return (TrialPlayReminderDialog) ShadowDialog.getLatestDialog();
    }

    private static <T extends View> T view(TrialPlayReminderDialog dialog, String name) {
        // Every lookup gets the shared id prefix, so view(dialog, "pb") finds
        // thee_ope_impl_trial_play_reminder_pb.
        return dialog.findViewById(Res.id("thee_ope_impl_trial_play_reminder_" + name));
    }

    /**
     * Joins the three text views as hours:minutes:seconds.
     */
    private static String clock(TrialPlayReminderDialog dialog) {
        return ((TextView) view(dialog, "tv_hour")).getText() + ":" + ((TextView) view(dialog, "tv_minute")).getText()
                + ":" + ((TextView) view(dialog, "tv_second")).getText();
    }

    @Test
    public void reminderCountsDownReportsJumpsAndClosesItselfAtFiveSeconds() throws Exception {
        TrialPlayReminderDialog dialog = show(
                reminder("\"limit_seconds\":3725,\"played_seconds\":0,\"action\":{\"url\":\"https://example.com/buy\"}"),
                reminder("\"limit_seconds\":10"),
                "{\"id\":\"2\",\"delay\":0,\"title\":\"Maintenance\"}");
        // 3725 s is 1 h 2 min 5 s, so the clock starts at 01:02:05 and reads 01:02:03 two seconds
        // later.
        assertEquals("01:02:05", clock(dialog));
        assertEquals("floating_layer_exposure " + PAGE + "}", events.get(0));
        advance(2);
        assertEquals("01:02:03", clock(dialog));

        view(dialog, "ll_container").performClick();
        // A zero advance runs the work posted by the click without moving the clock.
        advance(0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://example.com/buy", intent.getDataString());
        assertEquals("floating_layer_click " + PAGE + ",\"element_name\":\"Trial play progress\"}", events.get(1));
        assertFalse(dialog.isShowing());

        // Closing the first reminder brings up the next popup in the list as a new dialog. This
        // one closes itself after 5 s, and the maintenance entry (id "2") then shows as an alert
        // dialog with its title.
        TrialPlayReminderDialog next = (TrialPlayReminderDialog) ShadowDialog.getLatestDialog();
        assertNotSame(dialog, next);
        assertTrue(next.isShowing());
        advance(5);
        assertFalse(next.isShowing());
        assertEquals("Maintenance", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
    }

    @Test
    public void countdownShowsZerosWhenTimeIsUpAndDoesNotWrapHours() throws Exception {
        TrialPlayReminderDialog dialog = show(reminder("\"limit_seconds\":90000"));
        // 90000 s is exactly 25 h, and the hours field shows 25 rather than wrapping to 01.
        assertEquals("25:00:00", clock(dialog));
        // Zero and negative remaining times both format as 00 in every field.
        for (long seconds : new long[]{0, -5}) {
            assertEquals("00:00:00", dialog.formatHours(seconds) + ":" + dialog.formatMinutes(seconds) + ":"
                    + dialog.formatSeconds(seconds));
        }
    }

    @Test
    public void descriptionStylesFontRunsAtTheirOffsetsInTheTagFreeText() throws Exception {
        TrialPlayReminderDialog dialog = show(reminder(
                "\"description\":\"a<b>x</b><font color='#FF0000' size='15' weight='bold'>bc</font>d\""));
        Spanned text = (Spanned) ((TextView) view(dialog, "tv_desc")).getText();
        // With the tags gone the text is "a", "x", "bc", "d". The font run "bc" therefore spans
        // offsets 2 to 4, and each of its spans must sit there.
        assertEquals("axbcd", text.toString());

        ForegroundColorSpan color = text.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
        RelativeSizeSpan size = text.getSpans(0, text.length(), RelativeSizeSpan.class)[0];
        StyleSpan bold = text.getSpans(0, text.length(), StyleSpan.class)[0];
        assertEquals(Color.RED, color.getForegroundColor());
        // A font size of 15 is expected to become a relative size of 1.5.
        assertEquals(1.5f, size.getSizeChange(), 0f);
        assertEquals(Typeface.BOLD, bold.getStyle());
        for (Object span : new Object[]{color, size, bold}) {
            assertEquals(2, text.getSpanStart(span));
            assertEquals(4, text.getSpanEnd(span));
        }
        // A colour that cannot be parsed adds no colour span, but the tag-free text "e" is still
        // produced.
        Spanned plain = dialog.toHighlightedText("<font color='nope' size='10' weight='normal'>e</font>");
        assertEquals("e", plain.toString());
        assertEquals(0, plain.getSpans(0, 1, ForegroundColorSpan.class).length);
    }

    @Test
    public void importantReminderTakesTheRedLookAndABarTapReportsClose() throws Exception {
        // important:true switches the clock digits to #FF5664 and the container to the red
        // background drawable.
        TrialPlayReminderDialog dialog = show(reminder("\"important\":true"));
        assertEquals(Color.parseColor("#FF5664"), ((TextView) view(dialog, "tv_hour")).getCurrentTextColor());
        assertEquals(Res.drawable("thee_ope_impl_trial_play_reminder_red_bg"),
                shadowOf(view(dialog, "ll_container").getBackground()).getCreatedFromResId());

        // A tap on the bar, unlike a tap on the container, is reported as "Close" and dismisses
        // the dialog.
        view(dialog, "pb").performClick();
        assertEquals("floating_layer_click " + PAGE + ",\"element_name\":\"Close\"}", events.get(1));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void barFollowsTheOneSecondTimerOnHmaAl00() throws Exception {
        // The model has to be set before the dialog is shown, so the dialog is built with this
        // model in place.
        ShadowBuild.setModel("HMA-AL00");
        TrialPlayReminderDialog dialog = show(reminder("\"limit_seconds\":60"));
        advance(1);
        // A bit under 4 s left counts as 3 whole seconds: (5 - 3) / 5 of the bar.
        assertEquals(40, ((ProgressBar) view(dialog, "pb")).getProgress());
        // Five seconds in all after the first extra second have passed, so the dialog must be
        // gone.
        advance(4);
        assertFalse(dialog.isShowing());
    }
}
