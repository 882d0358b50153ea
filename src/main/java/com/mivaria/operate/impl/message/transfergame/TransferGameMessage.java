/*
 * Popup kind that keeps the base behaviour: a plain dialog showing title and content.
 */
package com.mivaria.operate.impl.message.transfergame;

import com.mivaria.operate.impl.message.MessageModel;

import org.json.JSONObject;

public class TransferGameMessage extends MessageModel {

    public TransferGameMessage(int prio, JSONObject jsonObject) {
        super(prio, jsonObject);
    }
}
