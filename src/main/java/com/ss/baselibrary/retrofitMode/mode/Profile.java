/*
 * Account profile returned by the login notify and get profile calls, with user id, token and
 * personal details.
 */
package com.ss.baselibrary.retrofitMode.mode;

public class Profile {
    public String name;
    public int gender;
    public String birth;
    public String brief;
    public String city;
    public String account;
    public String image_url;
    public long user_id;
    public String token;
}
