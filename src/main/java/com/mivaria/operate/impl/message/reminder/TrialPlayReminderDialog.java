/*
 * Floating reminder of the remaining trial play time, shown as hours, minutes and seconds from the
 * entity's limit minus played seconds. Its description turns <font> tags into colour, size and
 * bold spans. initView lays out the window, starts a time machine whose observer refreshes the
 * countdown, applies the red theme for important reminders, and binds the jump click. It also
 * starts a 5-second progress bar that dismisses the dialog. show reports an exposure event, clicks
 * report click events, and dismiss releases the time machine.
 */
package com.mivaria.operate.impl.message.reminder;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mivaria.operate.dll.DLLImplApk;
import com.mivaria.operate.impl.provider.ImplTimeMachine;
import com.mivaria.operate.impl.support.DLLRes;
import com.mivaria.operate.impl.support.app.AbsDialog;
import com.mivaria.operate.impl.vending.action.OperateActionImpl;
import com.mivaria.operate.support.Res;
import com.mivaria.operate.support.app.OnPreventMultipleClickListener;

import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

class TrialPlayReminderDialog extends AbsDialog {

    /**
     * Created in startTimer and set to null in dismiss.
     */
    public ImplTimeMachine timeMachine;
    public ImplTimeMachine.TimeObserver timeObserver;
    public final TrialPlayReminderEntity entity;

    public TrialPlayReminderDialog(Activity activity, TrialPlayReminderEntity entity) {
        super(activity, new Builder()
                .layout(Res.layout("thee_ope_impl_trial_play_reminder_dialog"))
                .theme(0));
        this.entity = entity;
        setOwnerActivity(activity);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        View llContainer = findViewById(Res.id("thee_ope_impl_trial_play_reminder_ll_container"));
        ImageView ivTitle = findViewById(Res.id("thee_ope_impl_trial_play_reminder_iv_title"));
        TextView tvHour = findViewById(Res.id("thee_ope_impl_trial_play_reminder_tv_hour"));
        TextView tvMinute = findViewById(Res.id("thee_ope_impl_trial_play_reminder_tv_minute"));
        TextView tvSecond = findViewById(Res.id("thee_ope_impl_trial_play_reminder_tv_second"));
        TextView tvFirstDivision = findViewById(Res.id("thee_ope_impl_trial_play_reminder_tv_first_division"));
        TextView tvSecondDivision = findViewById(Res.id("thee_ope_impl_trial_play_reminder_tv_second_division"));
        TextView tvDesc = findViewById(Res.id("thee_ope_impl_trial_play_reminder_tv_desc"));
        TextView tvProgress = findViewById(Res.id("thee_ope_impl_trial_play_reminder_tv_progress"));
        tvProgress.setText(entity.getProgressText());
        ProgressBar pb = findViewById(Res.id("thee_ope_impl_trial_play_reminder_pb"));

        applyWindowLayout();
        startTimer(tvHour, tvMinute, tvSecond, entity);
        applyTheme(llContainer, ivTitle, tvHour, tvMinute, tvSecond, tvFirstDivision, tvSecondDivision, pb, entity.isImportant());
        // Fills the countdown right away so it is correct before the first observer tick.
        updateCountdownText(tvHour, tvMinute, tvSecond, entity.getLimitSeconds() - entity.getPlayedSeconds());
        tvDesc.setText(toHighlightedText(entity.getDescription()));
        bindJumpClick(llContainer, entity);
        startCountdown(pb);
    }

    private void applyWindowLayout() {
        Window window = getWindow();

        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setBackgroundDrawable(new ColorDrawable());
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            params.dimAmount = 0.0f;
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.LEFT | Gravity.TOP;
            // 间隔距离固定值
            params.x = DLLRes.dip2px(16);
            // Fixed top-left placement: 16dp from the left, and 150dp down in portrait or 70dp
            // otherwise.
            params.y = DLLRes.dip2px(DLLImplApk.singleton().getProvider().isPortrait() ? 150 : 70);
            window.setAttributes(params);
        }
    }

    public final void startTimer(TextView tvHour, TextView tvMinute, TextView tvSecond, TrialPlayReminderEntity entity) {
        timeMachine = new ImplTimeMachine(1L);
        if (timeObserver != null) {
            timeMachine.unregister(timeObserver);
        }
        // Subtracts the machine's current value from the remaining seconds, so current is read as
        // elapsed seconds. For example, limit 3600 and played 600 give 3000; at current 5 the
        // display is 00:49:55.
        timeObserver = (running, total, current, delta) -> {
            long remaining = entity.getLimitSeconds() - entity.getPlayedSeconds();
            long seconds = remaining - current;
            updateCountdownText(tvHour, tvMinute, tvSecond, seconds);
        };
        timeMachine.register(timeObserver);
        timeMachine.start();
    }

    /**
     * Non-positive input gives "00", so the display holds at 00:00:00 once time runs out. For
     * example, 3725 seconds gives hour "01"; 100 hours or more give three digits.
     */
    public final String formatHours(long seconds) {
        if (seconds <= 0) {
            return "00";
        } else {
            return String.format("%02d", TimeUnit.SECONDS.toHours(seconds));
        }
    }

    public final String formatMinutes(long seconds) {
        if (seconds <= 0) {
            return "00";
        } else {
            // 模60：计算60秒后多余的秒数，剩下的时分要排除掉小时倍数的秒数
            long secondsInHour = seconds % 60 + (seconds % 3600 / 60) * 60;
            // Example: 3725 gives 5 + (125 / 60) * 60 = 125 seconds, which is 2 minutes, so "02".
            return String.format("%02d", TimeUnit.SECONDS.toMinutes(secondsInHour));
        }
    }

    public final String formatSeconds(long seconds) {
        if (seconds <= 0) {
            return "00";
        } else {
            // Example: 3725 % 60 = 5 gives "05". toSeconds leaves the value unchanged.
            return String.format("%02d", TimeUnit.SECONDS.toSeconds(seconds % 60));
        }
    }

    public final void updateCountdownText(TextView tvHour, TextView tvMinute, TextView tvSecond, long seconds) {
        tvHour.setText(formatHours(seconds));
        tvMinute.setText(formatMinutes(seconds));
        tvSecond.setText(formatSeconds(seconds));
    }

    public final void applyTheme(View llContainer,
                                 ImageView ivTitle,
                                 TextView tvHour,
                                 TextView tvMinute,
                                 TextView tvSecond,
                                 TextView tvFirstDivision,
                                 TextView tvSecondDivision,
                                 ProgressBar pb,
                                 boolean isImportant) {
        // When the reminder is not important, the colours and drawables from the layout stay as
        // they are.
        if (isImportant) {
            llContainer.setBackgroundResource(Res.drawable("thee_ope_impl_trial_play_reminder_red_bg"));
            ivTitle.setImageResource(Res.drawable("thee_ope_impl_trial_play_reminder_red_title"));
            tvHour.setTextColor(Color.parseColor("#FF5664"));
            tvMinute.setTextColor(Color.parseColor("#FF5664"));
            tvSecond.setTextColor(Color.parseColor("#FF5664"));
            tvFirstDivision.setTextColor(Color.parseColor("#FFBEBC"));
            tvSecondDivision.setTextColor(Color.parseColor("#FFBEBC"));
            pb.setProgressDrawable(DLLRes.getDrawable(Res.drawable("thee_ope_impl_trial_play_reminder_pb_red_bg")));
        }
    }

    /**
     * 跳转
     */
    public final void bindJumpClick(View llContainer, TrialPlayReminderEntity entity) {
        // The entity's action runs first, then the click is reported, then the dialog closes.
        llContainer.setOnClickListener(new OnPreventMultipleClickListener() {
            @Override
            public void OnPreventMultipleClick(View view) {
                OperateActionImpl.ProtocolSupportModel model = new OperateActionImpl.ProtocolSupportModel();
                model.parse(entity.getAction());
                OperateActionImpl.perform(getOwnerActivity(), model);

                // report
                String title = DLLRes.getString(Res.string("thee_ope_impl_trial_play_reminder_process"));
                reportClick(title);

                dismiss();
            }
        });
    }

    /**
     * 解析富文本
     */
    public final SpannableString toHighlightedText(String html) {
        // Matches only tags whose attributes appear in the order color, size, weight, with single
        // quotes. Example: "Only <font color='#FF0000' size='12' weight='bold'>10 min</font> left"
        // makes "10 min" red, 1.2 times larger and bold.
        Pattern pattern = Pattern.compile("<font\\s+color='([^']+)'\\s+size='(\\d+)'\\s+weight='([^']+)'>(.*?)</font>");
        Matcher matcher = pattern.matcher(html);

        // Spans are first placed on the raw tagged string, because the matcher offsets refer to
        // it; copySpansToPlain then moves them onto the stripped text.
        SpannableString spannableString = new SpannableString(html);

        while (matcher.find()) {
            String color = matcher.group(1);
            String sizeStr = matcher.group(2);
            String weight = matcher.group(3);

            // 富文本中匹配到的文本的位置
            int originStart = matcher.start(4);
            int originEnd = matcher.end(4);

            // color; an unreadable one leaves the text in the view's own colour
            try {
                int parsedColor = Color.parseColor(color);
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(parsedColor);
                spannableString.setSpan(foregroundColorSpan, originStart, originEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (IllegalArgumentException ignored) {
            }

            // size
            if (sizeStr != null) {
                // The group matches digits only, so parsing cannot fail. For example, size 12
                // becomes 1.2.
                float relativeSize = Float.parseFloat(sizeStr);
                // size 以十分之一为单位
                relativeSize /= 10;
                RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(relativeSize);
                spannableString.setSpan(relativeSizeSpan, originStart, originEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // Any weight other than "bold" adds no style span.
            if ("bold".equals(weight)) {
                StyleSpan spanBold = new StyleSpan(Typeface.BOLD);
                spannableString.setSpan(spanBold, originStart, originEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        // 返回处理后的文本
        return copySpansToPlain(spannableString, html);
    }

    /**
     * 富文本标签处理后，同步原始富文本的使用的span
     *
     * @param sourceSpan   原始富文本
     * @param sourceString 原始字符串
     */
    public final SpannableString copySpansToPlain(SpannableString sourceSpan, String sourceString) {
        // regex去掉所有的标签，得到纯文本
        String plainText = sourceString.replaceAll("<[^>]*>", "");
        // 创建一个新的 SpannableString 用于存储处理后的文本
        SpannableString plainSpan = new SpannableString(plainText);

        // 遍历原始富文本中的 span
        Object[] spans = sourceSpan.getSpans(0, sourceSpan.length(), Object.class);
        // Each span's raw offsets are mapped by counting the plain characters before them. In the
        // example above, start maps to 5 ("Only ") and end maps to 11 ("Only 10 min").
        for (Object span : spans) {
            // 获取当前 span 的起始、结束和标志位
            int start = sourceSpan.getSpanStart(span);
            int end = sourceSpan.getSpanEnd(span);
            int flags = sourceSpan.getSpanFlags(span);

            // 由于处理了文本，需要调整 span 的位置
            int adjustedStart = toPlainOffset(sourceString, start);
            // A span is copied only when its mapped end still fits within the plain text.
            int adjustedEnd = toPlainOffset(sourceString, end);

            // 确保 span 的范围在纯文本中有效
            if (adjustedStart >= 0 && adjustedEnd <= plainText.length()) {
                // 将调整后的 span 复制到新的 SpannableString 中
                plainSpan.setSpan(span, adjustedStart, adjustedEnd, flags);
            }
        }

        return plainSpan;
    }

    /**
     * 获取富文本下标对应处理后的文本下标
     */
    public final int toPlainOffset(String richText, int offset) {
        // Strips every tag from the text before offset; the length of what remains is the offset
        // in the plain text.
        String head = richText.substring(0, offset).replaceAll("<[^>]*>", "");
        return head.length();
    }

    public final void startCountdown(ProgressBar progressBar) {
        progressBar.setOnClickListener(v -> {
            reportClick(DLLRes.getString(Res.string("thee_ope_impl_trial_play_close")));
            dismiss();
        });

        // On this one device model a one-second CountDownTimer drives the bar; every other device
        // uses a 5-second animator plus a delayed dismiss.
        if ("HMA-AL00".equals(Build.MODEL)) {
            CountDownTimer timer = new CountDownTimer(5000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Example: 3000 ms left gives 3, so progress is (5 - 3) / 5 * 100 = 40.
                    int finished = (int) (millisUntilFinished / 1000);
                    progressBar.setProgress((int) (((double) (5 - finished) / 5) * 100));
                }

                @Override
                public void onFinish() {
                    dismiss();
                }
            };
            timer.start();
        } else {
            ValueAnimator animator = ValueAnimator.ofInt(0, 100).setDuration(5000);
            animator.addUpdateListener(animation -> {
                int progress = (int) animation.getAnimatedValue();
                progressBar.setProgress(progress);
            });
            animator.start();
            // Dismisses after 5 seconds, separately from the animator.
            progressBar.postDelayed(this::dismiss, 5000);
        }
    }

    @Override
    public void show() {
        // The exposure event is sent before the window is shown.
        reportExposure();
        super.show();
    }

    @Override
    public void dismiss() {
        // dismiss can run more than once: from a click, from the timer and from the delayed post.
        // The null check makes a later call skip the unregister.
        if (timeObserver != null) {
            timeMachine.unregister(timeObserver);
            timeMachine = null;

            timeObserver = null;
        }

        super.dismiss();
    }

    /**
     * If building the properties throws, the event is still sent with whatever was set.
     */
    public final void reportExposure() {
        JSONObject props = new JSONObject();
        try {
            props.put("current_page", DLLRes.getString(Res.string("thee_ope_impl_trial_play_reminder_current_page")));
        } catch (Exception ignore) {
        }
        DLLImplApk.singleton().getProvider().reportEvent("floating_layer_exposure", props.toString());
    }


    /**
     * Same page property as the exposure event, plus the clicked element's title, sent as a click
     * event.
     */
    public final void reportClick(String title) {
        JSONObject props = new JSONObject();
        try {
            props.put("current_page", DLLRes.getString(Res.string("thee_ope_impl_trial_play_reminder_current_page")));
            props.put("element_name", title);
        } catch (Exception ignore) {
        }
        DLLImplApk.singleton().getProvider().reportEvent("floating_layer_click", props.toString());
    }
}
