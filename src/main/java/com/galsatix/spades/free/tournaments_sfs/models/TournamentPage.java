/*
 * Wraps a list of AccountPreview entries parsed from the "results" array of a server object, and
 * writes them back as a JSON object holding a single "result" array. Entries keep the server's
 * order.
 */
package com.galsatix.spades.free.tournaments_sfs.models;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSArray;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TournamentPage {

    /**
     * Public and returned as-is by getList, so callers share, and can change, the same list that
     * toJson reads.
     */
    public List<AccountPreview> list = new ArrayList<>();

    public static TournamentPage tournamentPageFromSFSObj(ISFSObject sfsObject) {
        TournamentPage tournamentPage = new TournamentPage();
        // The cast expects an SFSArray, and "results" is read with no presence check.
        SFSArray results = (SFSArray) sfsObject.getSFSArray("results");
        for (int i = 0; i < results.size(); i++) {
            ISFSObject entry = results.getSFSObject(i);
            AccountPreview obj = AccountPreview.getAccountPreviewFromSFSObject(entry);
            tournamentPage.list.add(obj);
        }
        return tournamentPage;
    }

    public List<AccountPreview> getList() {
        return list;
    }

    public void sort() {
    }

    /**
     * Each entry sends id as a string plus image, score, place, name and sub; level and evTime
     * values are not written. Returns null if a put throws.
     */
    public String toJson(){
        JSONObject result = new JSONObject();
        try {
            JSONArray usersArray = new JSONArray();

            for (AccountPreview obj: getList()) {
                JSONObject user = new JSONObject();
                user.put("id", obj.id + "");
                user.put("image", obj.imagePreview);
                user.put("score", obj.score);
                user.put("place", obj.place);

                user.put("name", obj.username);
                user.put("sub", obj.sub);

                usersArray.put(user);
            }

            result.put("result", usersArray);

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return result.toString();
    }
}
