package com.lemon.faceu.audiochoose;

/**
 * One category of the online music list: id ("i"), name ("n"), new flag ("r") and the URL
 * prefix of its songs.
 */
public class AudioCategory {
    int id;
    String name;
    int isNew;
    String prefix;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIsNew() {
        return isNew;
    }

    public void setIsNew(int isNew) {
        this.isNew = isNew;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }
}
