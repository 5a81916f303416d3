/*
 * Holds one player's account record, built from a SmartFoxServer object by getAccountFromSFSObject
 * and written out as a JSON string by toJson. Optional keys that are absent leave their int fields
 * at 0 and leage at null. toJson also adds the current tournament id, read from the shared
 * MultiplayerHelper.tournamentZone. It does not write imagePreview, imageUrl or leage.
 */
package com.galsatix.spades.free.tournaments_sfs.models;

import android.util.Log;

import com.galsatix.spades.free.tournaments_sfs.MultiplayerHelper;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import org.json.JSONException;
import org.json.JSONObject;

public class Account {
    /**
     * rating is filled from the server's "score" key; serverTime, isNew and sub stay 0 when their
     * keys are absent.
     */
    public int id, win, loss, place, rating, reward, isNew, serverTime, sub;
    public String username, imagePreview, imageUrl;
    public int last_tournament_id;
    /**
     * Boxed, so it stays null when the object has no "leage" key, which a plain int could not
     * show.
     */
    public Integer leage;

    /**
     * Nine keys are read with no containsKey check: id, username, image_preview, win, loss, place,
     * score, reward and last_tournament_id; the other four are read only when present.
     */
    public static Account getAccountFromSFSObject(ISFSObject sfsObject) {
        Account user = new Account();

        user.id = sfsObject.getInt("id");
        user.username = sfsObject.getText("username");
        user.imagePreview = sfsObject.getText("image_preview");
        user.win = sfsObject.getInt("win");
        user.loss = sfsObject.getInt("loss");
        user.place = sfsObject.getInt("place");
        user.rating = sfsObject.getInt("score");
        user.reward = sfsObject.getInt("reward");
        user.last_tournament_id = sfsObject.getInt("last_tournament_id");
        user.serverTime = sfsObject.containsKey("serverTime") ? sfsObject.getInt("serverTime") : 0;
        if (sfsObject.containsKey("leage"))
            user.leage = sfsObject.getInt("leage");

        if (sfsObject.containsKey("isNew"))
            user.isNew = sfsObject.getInt("isNew");
        if (sfsObject.containsKey("sub"))
            user.sub = sfsObject.getInt("sub");
        return user;
    }

    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // The id is written as a string (42 becomes "42"), while the counters stay numbers.
            jsonObject.put("id", id + "");
            jsonObject.put("name", username);
            jsonObject.put("win", win);
            jsonObject.put("loss", loss);
            jsonObject.put("place", place);
            jsonObject.put("rating", rating);
            jsonObject.put("reward", reward);
            jsonObject.put("last_tournament_id", last_tournament_id);
            jsonObject.put("isNew", isNew);
            jsonObject.put("sub", sub);
            jsonObject.put("serverTime", serverTime);
            // Reads shared state, so MultiplayerHelper.tournamentZone has to be set before toJson
            // is called.
            jsonObject.put("turnamentId", MultiplayerHelper.tournamentZone.getTournamentId());

            return jsonObject.toString();
        } catch (JSONException e) {
            android.util.Log.e("cocos_mp", "fail to json", e);
            return null;
        }
    }
}
