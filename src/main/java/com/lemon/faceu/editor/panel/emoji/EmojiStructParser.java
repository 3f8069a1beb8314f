/*
 * Turns the reply's "data" object into a ParsedEmojiInfo: version, url prefix, background, one
 * flavor whose groups come from "firsts" (with resource ids from each group's "seconds"), and
 * EmojiRecords from "resources". Fields are filled in that order and any JSONException stops
 * parsing, so a failing field leaves itself and every later field at its default.
 */
package com.lemon.faceu.editor.panel.emoji;

import com.lemon.faceu.common.database.EmojiRecord;
import com.lm.components.utils.StringUtils2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmojiStructParser {

    JSONObject json;

    public EmojiStructParser(JSONObject jSONObject) {
        this.json = jSONObject;
    }

    public ParsedEmojiInfo parse() {
        ParsedEmojiInfo parsedEmojiInfo = new ParsedEmojiInfo();
        try {
            // This version is what the manager later stores under key 20021.
            parsedEmojiInfo.version = this.json.getInt("version");
            parsedEmojiInfo.urlPrefix = this.json.getString("url_prefix");
            parsedEmojiInfo.background = this.json.getString("background");
            JSONArray jSONArray = this.json.getJSONArray("firsts");
            int length = jSONArray.length();
            // The flavors array has exactly one slot, and it always gets an empty key and name
            // with sort order 0.
            parsedEmojiInfo.flavors[0] = new EmojiManager.FlavorItem();
            parsedEmojiInfo.flavors[0].key = "";
            parsedEmojiInfo.flavors[0].sortOrder = 0;
            parsedEmojiInfo.flavors[0].name = "";
            // Sized from "firsts"; if parsing stops inside the loop, the remaining group slots
            // stay null.
            parsedEmojiInfo.flavors[0].groups = new EmojiManager.EmojiGroup[length];
            for (int i = 0; i < length; i++) {
                JSONObject jSONObject = jSONArray.getJSONObject(i);
                parsedEmojiInfo.flavors[0].groups[i] = new EmojiManager.EmojiGroup();
                EmojiManager.EmojiGroup emojiGroup = parsedEmojiInfo.flavors[0].groups[i];
                emojiGroup.groupId = StringUtils2.safeParseInt(jSONObject.getString("id"));
                // Group version is always 0 here; the reply has no per-group version.
                emojiGroup.version = 0;
                emojiGroup.name = jSONObject.getString("name");
                emojiGroup.icon = jSONObject.getString("icon");
                emojiGroup.selectedIcon = jSONObject.getString("icon_selected");
                JSONArray jSONArray2 = jSONObject.getJSONArray("seconds");
                int length2 = jSONArray2.length();
                emojiGroup.resourceIds = new int[length2];
                for (int i2 = 0; i2 < length2; i2++) {
                    // Each entry of "seconds" is a resource id that getGroupResources later looks
                    // up in the file store.
                    emojiGroup.resourceIds[i2] = jSONArray2.getInt(i2);
                }
            }
            // Resources are parsed after the groups, so an error in "firsts" leaves the resource
            // list empty.
            JSONArray jSONArray3 = this.json.getJSONArray("resources");
            int length3 = jSONArray3.length();
            for (int i3 = 0; i3 < length3; i3++) {
                JSONObject jSONObject2 = jSONArray3.getJSONObject(i3);
                EmojiRecord emojiRecord = new EmojiRecord();
                emojiRecord.setId(StringUtils2.safeParseInt(jSONObject2.getString("id")));
                // "bigpic" becomes the short URL and "smallpic" the thumbnail URL.
                emojiRecord.setShortUrl(jSONObject2.getString("bigpic"));
                emojiRecord.setThumbUrl(jSONObject2.getString("smallpic"));
                emojiRecord.setName(jSONObject2.getString("name"));
                parsedEmojiInfo.resources.add(emojiRecord);
            }
        } catch (JSONException e2) {
            // The error is only printed; the caller receives whatever was filled in before it.
            e2.printStackTrace();
        }
        return parsedEmojiInfo;
    }

    /**
     * Defaults: null strings, version 0, one null flavor slot and an empty resource list.
     */
    public class ParsedEmojiInfo {
        String background;
        EmojiManager.FlavorItem[] flavors = new EmojiManager.FlavorItem[1];
        List<EmojiRecord> resources = new ArrayList<>();
        String urlPrefix;
        int version;
    }
}
