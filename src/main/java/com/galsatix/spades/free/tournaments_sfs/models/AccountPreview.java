/*
 * Holds a short summary of one player, parsed from a SmartFoxServer object and written to JSON by
 * toJson. TournamentPage and MagicPage build their lists from these objects.
 */
package com.galsatix.spades.free.tournaments_sfs.models;

import com.smartfoxserver.v2.entities.data.ISFSObject;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountPreview {
    /**
     * id comes from the server key "user_id", whereas Account reads "id".
     */
    public int id, place, score, sub;
    public String username, imagePreview;

    /**
     * A zero evTime is treated as absent by toJson; level is never read by the parser here and is
     * set by callers such as MagicPage.
     */
    public int evTime1, evTime2, evTime3, evTime4, level;

    /**
     * user_id, username, image_preview and score are read with no presence check; sub and place
     * fall back to 0 when missing.
     */
    public static AccountPreview getAccountPreviewFromSFSObject(ISFSObject sfsObject) {
        AccountPreview accountPreview = new AccountPreview();
        accountPreview.id = sfsObject.getInt("user_id");
        accountPreview.username = sfsObject.getText("username");
        accountPreview.imagePreview = sfsObject.getText("image_preview");
        accountPreview.score = sfsObject.getInt("score");
        accountPreview.sub = sfsObject.containsKey("sub") ? sfsObject.getInt("sub") : 0;
        accountPreview.place = sfsObject.containsKey("place") ? sfsObject.getInt("place") : 0;

        // Each evTime key is copied only when present, so absent ones stay 0.
        if (sfsObject.containsKey("evTime1")) accountPreview.evTime1 = sfsObject.getInt("evTime1");
        if (sfsObject.containsKey("evTime1")) accountPreview.evTime1 = sfsObject.getInt("evTime1");
        if (sfsObject.containsKey("evTime2")) accountPreview.evTime2 = sfsObject.getInt("evTime2");
        if (sfsObject.containsKey("evTime3")) accountPreview.evTime3 = sfsObject.getInt("evTime3");
        if (sfsObject.containsKey("evTime4")) accountPreview.evTime4 = sfsObject.getInt("evTime4");

        return accountPreview;
    }

    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // The id goes out as a string and score under "rating", the same key names
            // Account.toJson uses.
            jsonObject.put("id", id + "");
            jsonObject.put("name", username);
            jsonObject.put("image_preview", imagePreview);
            jsonObject.put("place", place);
            jsonObject.put("rating", score);
            jsonObject.put("sub", sub);
            // A zero evTime is left out, so a real value of 0 looks the same as a missing one.
            if (evTime1 != 0) jsonObject.put("evTime1", evTime1);
            if (evTime2 != 0) jsonObject.put("evTime2", evTime2);
            if (evTime3 != 0) jsonObject.put("evTime3", evTime3);
            if (evTime4 != 0) jsonObject.put("evTime4", evTime4);

            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

    }
}
