/*
 * Popup kind that keeps the base behaviour: a plain dialog of title and content.
 */
package com.mivaria.operate.impl.message.welfare;

import com.mivaria.operate.impl.message.MessageModel;

import org.json.JSONObject;

public class WelfareMessage extends MessageModel {

    public WelfareMessage(int prio, JSONObject jsonObject) {
        super(prio, jsonObject);
    }
}
