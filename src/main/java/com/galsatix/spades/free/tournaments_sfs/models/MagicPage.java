/*
 * Parses a server object carrying a magic id, a seed, two timing values, details of a last winning
 * user and a results list, and writes it back out as JSON. magicPageFromSFSObj fills the private
 * fields and builds one AccountPreview per results entry, adding level and sub from the same
 * entry. The state can be read back only through getMagicId and toJson.
 */
package com.galsatix.spades.free.tournaments_sfs.models;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSArray;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MagicPage {
    private List<AccountPreview> list = new ArrayList<>();
    /**
     * All ints default to 0, and each optional key the server leaves out keeps its field at 0.
     */
    private int magicId, seed, lastUserLevel, selfUserId, lastUserScore, lastUserSub, endTime, secToEnd;
    private String lastUserImagePreview, lastUserName;

    public static MagicPage magicPageFromSFSObj(ISFSObject sfsObject) {
        MagicPage tournamentPage = new MagicPage();

        tournamentPage.magicId = sfsObject.getInt("magic_id");
        tournamentPage.seed = sfsObject.getInt("seed");
        // Names here are read with getUtfString, while AccountPreview reads them with getText.
        tournamentPage.lastUserName = sfsObject.getUtfString("last_user_name_win");
        tournamentPage.lastUserImagePreview = sfsObject.getUtfString("last_user_image_win");
        // A null from getInt leaves lastUserLevel at 0; the same null check guards selfUserId,
        // lastUserScore, lastUserSub, endTime and secToEnd below.
        Integer last_user_level_win = sfsObject.getInt("last_user_level_win");
        if (last_user_level_win != null) {
            tournamentPage.lastUserLevel = last_user_level_win;
        }
        Integer selfUserId = sfsObject.getInt("selfUserId");
        if (selfUserId != null) {
            tournamentPage.selfUserId = selfUserId;
        }

        Integer last_user_score_win = sfsObject.getInt("last_user_score_win");
        if (last_user_score_win != null) {
            tournamentPage.lastUserScore = last_user_score_win;
        }
        Integer last_user_sub_win = sfsObject.getInt("last_user_sub_win");
        if (last_user_sub_win != null) {
            tournamentPage.lastUserSub = last_user_sub_win;
        }

        Integer endTime = sfsObject.getInt("endTime");
        if (endTime != null) {
            tournamentPage.endTime = endTime;
        }
        Integer secToEnd = sfsObject.getInt("secToEnd");
        if (secToEnd != null) {
            tournamentPage.secToEnd = secToEnd;
        }


        // The cast expects the concrete SFSArray type, and "results" is read with no presence
        // check before size() is called on it.
        SFSArray results = (SFSArray) sfsObject.getSFSArray("results");
        for (int i = 0; i < results.size(); i++) {
            ISFSObject entry = results.getSFSObject(i);
            AccountPreview obj = AccountPreview.getAccountPreviewFromSFSObject(entry);
            // AccountPreview's parser never sets level, so it is copied here; sub is read again
            // from the same entry, replacing the value parsed above.
            obj.level = entry.getInt("level");
            obj.sub = entry.getInt("sub");
            tournamentPage.list.add(obj);
        }
        return tournamentPage;
    }

    public int getMagicId() {
        return magicId;
    }

    /**
     * Returns null if any put throws a JSONException.
     */
    public String toJson() {
        JSONObject result = new JSONObject();
        try {
            result.put("magicId", magicId);
            result.put("seed", seed);
            result.put("selfUserId", selfUserId);
            // All five last-user keys are written only when a non-empty last user name exists. The
            // output keys drop the "last" prefix, for example "UserName".
            if (lastUserName != null && !lastUserName.isEmpty()) {
                result.put("UserName", lastUserName);
                result.put("UserImagePreview", lastUserImagePreview);
                result.put("UserLevel", lastUserLevel);
                result.put("UserScore", lastUserScore);
                result.put("UserSub", lastUserSub);
            }

            // endTime is sent as a string (90 becomes "90"), while secToEnd stays a number.
            result.put("endTime", String.valueOf(endTime));
            result.put("secToEnd", secToEnd);

            JSONArray usersArray = new JSONArray();

            // Entries keep list order and send id as a number, unlike TournamentPage.toJson, which
            // sends it as a string; evTime values are not written.
            for (AccountPreview obj : this.list) {
                JSONObject user = new JSONObject();
                user.put("id", obj.id);
                user.put("image", obj.imagePreview);
                user.put("score", obj.score);
                user.put("place", obj.place);

                user.put("name", obj.username);
                user.put("level", obj.level);
                user.put("sub", obj.sub);

                usersArray.put(user);
            }
            // The array goes under "result", although the input key was "results".
            result.put("result", usersArray);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return result.toString();
    }
}
