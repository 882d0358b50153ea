/*
 * Fetches the list of pop-up messages from the server, builds one model per entry according to its
 * "id", and shows the models strictly one at a time in response order. requestMessages posts the
 * common parameters and token, adds each entry with its list index as priority, then calls
 * startConsuming. startConsuming registers one time-machine task per model; when a model's delay
 * passes, the task marks it ready (state 1) and calls tryConsume. tryConsume shows a model only
 * when consumedCount equals its priority, and each completion advances the count and retries the
 * next model. reset refreshes the account flag, clears all queue state and requests again; discard
 * dismisses the models and unregisters their tasks.
 */
package com.mivaria.operate.impl.message;

import com.mivaria.operate.impl.message.multiapp.MultiAppMessage;
import com.mivaria.operate.impl.message.notice.MaintainMessage;
import com.mivaria.operate.impl.message.onboarding.OnboardingMessage;
import com.mivaria.operate.impl.message.recall.RecallMessage;
import com.mivaria.operate.impl.message.reminder.TrialPlayReminderMessage;
import com.mivaria.operate.impl.message.transfergame.TransferGameMessage;
import com.mivaria.operate.impl.message.welfare.WelfareMessage;
import com.mivaria.operate.impl.provider.ImplApiProvider;
import com.mivaria.operate.impl.provider.ImplOpeProvider;
import com.mivaria.operate.impl.provider.ImplTimeMachine;
import com.mivaria.operate.impl.provider.ImplUserModel;
import com.mivaria.operate.support.AlLog;
import com.mivaria.operate.support.network.Request;
import com.mivaria.operate.support.network.toolbox.JSONModel;
import com.mivaria.operate.support.persist.SdkPreference;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageController {
    /**
     * A copy-on-write list, so discard can remove entries while iterating over a snapshot, and
     * tryConsume can read by index while entries are added.
     */
    public final List<MessageModel> messages = new CopyOnWriteArrayList<>();
    /**
     * Maps each model to the timer task registered for it, so discard can unregister exactly that
     * task.
     */
    public final Map<MessageModel, ImplTimeMachine.TimeObserver> observers = new HashMap<>();

    public final LastAccount lastAccount = new LastAccount();

    /**
     * Priority of the next model allowed to show. It equals the number of models that have already
     * completed, and reaches messages.size() once all are done.
     */
    public int consumedCount;

    /**
     * The account flag must be refreshed before requestMessages reads it. The lists and count are
     * cleared first so new priorities start again at 0.
     */
    public void reset() {
        lastAccount.refreshAccountState();

        messages.clear();
        observers.clear();
        consumedCount = 0;

        requestMessages();
    }

    public void discard() {
        AlLog.v("[MSG] message discard");
        // Each model is discarded, dropped from the queue and has its timer removed, so a model
        // whose delay has not yet passed never fires later.
        for (MessageModel model : messages) {
            model.discard();
            messages.remove(model);

            ImplTimeMachine.TimeObserver observer = observers.get(model);
            ImplOpeProvider.get().getTimeMachine().unregister(observer);
        }
    }

    public final void requestMessages() {
        Map<String, String> map = ImplOpeProvider.get().getParamProvider().commonParams();
        map.put("token", ImplOpeProvider.get().getUser().token);
        // The extra "fixed_type" parameter is sent only when LastAccount found the same uid with a
        // different account.
        if (LastAccount.isAccountChanged(lastAccount)) {
            map.put("fixed_type", "dual_open");
        }

        Request request = Request.post();
        request.api(ImplApiProvider.url("ad-layerPopup"));
        request.body(map);
        // On failure nothing is added and startConsuming is not called, so nothing is shown until
        // the next reset.
        request.execute(JSONModel.class, result -> {
            if (result.success()) {
                JSONArray list = result.data().json().optJSONArray("list");
                if (list != null) {
                    // Models are numbered as they are added, so the first entry is shown first,
                    // the order of the response is the display order, and a dropped entry leaves
                    // no gap in the priorities.
                    for (int i = 0; i < list.length(); i++) {
                        addMessage(messages.size(), list.optJSONObject(i));
                    }
                }

                // Runs even when "list" is missing or empty; in that case no task is registered.
                startConsuming();
            } else {
                AlLog.wtf("[MSG] no message provided now...");
            }
        });
    }

    public final void addMessage(int prio, JSONObject jsonObject) {
        MessageModel model = null;
        String id = jsonObject.optString("id");
        // Ids "1" to "7" select a message type. Any other or missing id leaves model null, and the
        // entry is skipped.
        switch (id) {
            case "1":
                model = new MultiAppMessage(prio, jsonObject);
                break;
            case "2":
                model = new MaintainMessage(prio, jsonObject);
                break;
            case "3":
                model = new RecallMessage(prio, jsonObject);
                break;
            case "4":
                model = new WelfareMessage(prio, jsonObject);
                break;
            case "5":
                model = new TrialPlayReminderMessage(prio, jsonObject);
                break;
            case "6":
                model = new TransferGameMessage(prio, jsonObject);
                break;
            case "7":
                model = new OnboardingMessage(prio, jsonObject);
                break;
        }

        if (model != null) {
            messages.add(model);
        }
    }

    public final void startConsuming() {
        AlLog.v("[MSG] start consume %s messages: %s", messages.size(), System.currentTimeMillis());
        // One task per model, all started together, so each delay is counted from this call rather
        // than from the end of the previous message.
        for (MessageModel model : messages) {
            ImplTimeMachine.RelativeConditionTask task = new ImplTimeMachine.RelativeConditionTask(model.getDelay()) {
                @Override
                public void onTick(boolean running, long total, long current, long delta) {
                    // Ticks only count while the task is running, so paused time does not count
                    // toward the delay.
                    if (running) {
                        elapsed += delta;
                        if (elapsed >= delay) {
                            model.setState(1);
                            tryConsume(model);
                            finish();
                        }
                    }
                }
            };
            observers.put(model, task);
            ImplOpeProvider.get().getTimeMachine().register(task);
        }
    }

    public final void tryConsume(MessageModel model) {
        // Example with priorities 0, 1 and 2, where model 2's delay passes first. consumedCount is
        // 0, so nothing is shown. When model 0 fires it is shown, and its completion raises the
        // count to 1 and tries model 1. Model 2 is shown later, straight from model 1's
        // completion, because its state is already 1. If the next model's state is not yet 1 when
        // it is tried, its own timer call shows it later.
        if (model.state == 1 && consumedCount == model.priority) {
            AlLog.v("[MSG] consumable: %s, %s", model, consumedCount);
            // consume is posted to the UI thread because models such as the onboarding one create
            // and show dialogs.
            ImplOpeProvider.get().getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    model.consume(() -> {
                        consumedCount++;
                        // The completion callback picks the next model by index, which works only
                        // because each priority equals the model's position in messages.
                        if (consumedCount < messages.size()) {
                            tryConsume(messages.get(consumedCount));
                        } else {
                            AlLog.v("[MSG] all message consumed...");
                        }
                    });
                }
            });
        }
    }

    /**
     * Keeps the previous uid and account in SdkPreference and compares them with the current user
     * on each refresh.
     */
    public static class LastAccount {
        public static final String KEY_UID = "LastAccount.key_uid";
        public static final String KEY_ACCOUNT = "LastAccount.key_account";

        public boolean accountChanged = false;

        /**
         * Private, so only the enclosing controller creates the single instance.
         */
        private LastAccount() {}

        public void refreshAccountState() {
            ImplUserModel user = ImplOpeProvider.get().getUser();
            String uid = user.uid;
            String account = user.account;
            String lastUid = SdkPreference.get(KEY_UID, "");
            String lastAccount = SdkPreference.get(KEY_ACCOUNT, "");

            // True only when the uid matches the stored one and the account differs. For example,
            // stored ("u1", "a") with current ("u1", "b") gives true, while current ("u2", "b")
            // gives false.
            accountChanged = uid.equals(lastUid) && !account.equals(lastAccount);
            AlLog.v("[MSG] uid: %s, lastUid: %s, account: %s, lastAccount: %s, account changed: %s",
                    uid, lastUid, account, lastAccount, accountChanged);

            // Stored after the comparison, so the next refresh compares against this user.
            SdkPreference.set(KEY_UID, uid);
            SdkPreference.set(KEY_ACCOUNT, account);
        }

        public static boolean isAccountChanged(LastAccount lastAccount) {
            return lastAccount.accountChanged;
        }
    }
}
