/*
 * Gson deserializer for EyeuFriends that parses the fields as usual and then fills sortLetters
 * from the name, the field the contact lists use for grouping.
 */
package com.ss.android.eyeu.contacts.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.ss.android.eyeu.common.utils.GsonHelper;
import com.ss.android.eyeu.contacts.ContactUtils;
import com.ss.baselibrary.retrofitMode.mode.contact.EyeuFriends;

import java.lang.reflect.Type;

public class FriendsDeserializer implements JsonDeserializer{

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return deserializeFriends(json,typeOfT,context);
    }
    public EyeuFriends deserializeFriends(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException{
        EyeuFriends friends = GsonHelper.getInstance().fromJson(json,typeOfT);
        // Computed after parsing, so this overwrites any sortLetters value that came in the JSON.
        friends.sortLetters= ContactUtils.getSortLetter(friends.name);
        return friends;
    }

}
