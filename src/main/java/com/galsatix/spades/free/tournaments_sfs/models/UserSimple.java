/*
 * Holds a minimal user record parsed from a server object, written to JSON by toJson and shortened
 * for logs by toString.
 */
package com.galsatix.spades.free.tournaments_sfs.models;

import android.util.Log;

import com.smartfoxserver.v2.entities.data.ISFSObject;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSimple {
    public int id, place, score;
    public String username, imagePreview, imageUrl;

    public static UserSimple getUserSimpleFromSFSObject(ISFSObject sfsObject) {
        UserSimple user = new UserSimple();

        user.id = sfsObject.getInt("id");
        user.username = sfsObject.getText("username");
        user.imagePreview = sfsObject.getText("image_preview");
        user.imageUrl = sfsObject.getText("image_path");
        // -1 marks a missing place or score, so, unlike AccountPreview, a real 0 stays distinct
        // from an absent key.
        user.place = sfsObject.containsKey("place") ? sfsObject.getInt("place") : -1;
        user.score = sfsObject.containsKey("score") ? sfsObject.getInt("score") : -1;

        return user;
    }

    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // id is sent as a string and score under "rating"; imageUrl is not written.
            jsonObject.put("id", id + "");
            jsonObject.put("name", username);
            jsonObject.put("image_preview", imagePreview);
            jsonObject.put("place", place);
            jsonObject.put("rating", score);

            return jsonObject.toString();
        } catch (JSONException e) {
            android.util.Log.e("cocos_mp", "fail to json", e);
            return null;
        }
    }

    @Override
    public String toString() {
        // A preview of 10 or more characters prints only its first 8, so a 200-character Base64
        // string shows 8; shorter values print whole and null prints as "null".
        return "UserSimple{" +
                "id=" + id +
                ", username='" + username + '\'' +
                ", imagePreview='" + (imagePreview == null || imagePreview.length() < 10 ? imagePreview : imagePreview.substring(0, 8)) + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", place='" + place + '\'' +
                ", score='" + score + '\'' +
                '}';
    }
}
