/*
 * Popup kind that keeps the base behaviour: a plain dialog of title and content.
 */
package com.mivaria.operate.impl.message.notice;

import com.mivaria.operate.impl.message.MessageModel;

import org.json.JSONObject;

public class MaintainMessage extends MessageModel {

    public MaintainMessage(int prio, JSONObject jsonObject) {
        super(prio, jsonObject);
    }
}
