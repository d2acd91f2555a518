/*
 * Subclasses Gson's TypeToken so that the generic ArrayList<PrivateChat> type is kept at runtime
 * for HistoryLoadListener's decoding.
 */
package com.jalvitro.activity;

import com.google.gson.reflect.TypeToken;
import com.jalvitro.bean.PrivateChat;

import java.util.ArrayList;

class HistoryTypeToken extends TypeToken<ArrayList<PrivateChat>> {
    final HistoryLoadListener listener;

    HistoryTypeToken(HistoryLoadListener listener) {
        this.listener = listener;
    }
}
