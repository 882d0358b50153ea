/*
 * Popup kind that keeps the base behaviour: a plain dialog of title and content.
 */
package com.mivaria.operate.impl.message.recall;

import com.mivaria.operate.impl.message.MessageModel;

import org.json.JSONObject;

public class RecallMessage extends MessageModel {

    public RecallMessage(int prio, JSONObject jsonObject) {
        super(prio, jsonObject);
    }
}
