/*
 * Popup kind that keeps the base behaviour: a plain dialog of title and content.
 */
package com.mivaria.operate.impl.message.multiapp;

import com.mivaria.operate.impl.message.MessageModel;

import org.json.JSONObject;

public class MultiAppMessage extends MessageModel {

    public MultiAppMessage(int prio, JSONObject jsonObject) {
        super(prio, jsonObject);
    }
}
