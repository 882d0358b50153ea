/*
 * Runs a popup's action by starting an ACTION_VIEW intent for its url on the given activity.
 * ProtocolSupportModel.parse reads that url from the action JSON first.
 */
package com.mivaria.operate.impl.vending.action;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * Runs a popup's action: opens its url.
 */
public class OperateActionImpl {

    public static void perform(Activity activity, ProtocolSupportModel model) {
        // A null or empty url starts nothing.
        if (TextUtils.isEmpty(model.url)) {
            return;
        }
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(model.url)));
    }

    public static class ProtocolSupportModel {
        public String url = "";

        /**
         * A null action leaves the url empty.
         */
        public void parse(JSONObject action) {
            if (action != null) {
                // optString yields an empty string when "url" is missing, so url never becomes
                // null here.
                url = action.optString("url");
            }
        }
    }
}
