package com.ss.android.eyeu.contacts.model;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ss.baselibrary.retrofitMode.mode.contact.EyeuFriends;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FriendsDeserializerTest {

    @Test
    public void sortLetterComesFromTheName() {
        Gson gson = new GsonBuilder().registerTypeAdapter(EyeuFriends.class, new FriendsDeserializer()).create();
        EyeuFriends latin = gson.fromJson("{\"name\":\"bob\",\"sortLetters\":\"Z\",\"user_id\":7}", EyeuFriends.class);
        EyeuFriends other = gson.fromJson("{\"name\":\"9lives\"}", EyeuFriends.class);
        assertEquals("B", latin.sortLetters);
        assertEquals(7, latin.user_id);
        assertEquals("#", other.sortLetters);
    }
}
