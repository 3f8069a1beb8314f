/*
 * A plain holder for one recommendation page as parsed by RecommendHelper: its name, resource
 * type, full background URL, time window in seconds, display limits, size and a nested PlayButton
 * describing the button image, its action and its position. Both classes implement Parcelable so
 * they can be carried in a Bundle. Each class writes its fields in a fixed order that its Parcel
 * constructor reads back in the same order. Adding a field means changing both sides together, or
 * later fields will be read from the wrong bytes.
 */
package com.lemon.faceu.business.advertisement.recommend;

import android.os.Parcel;
import android.os.Parcelable;

public class RecommendItem implements Parcelable{

    private String name;
    /**
     * RecommendHelper downloads the background only when this is 1 or 2.
     */
    private int resType;
    /**
     * The prefix joined with res_url. It is both the download source and, through FileNameUtils,
     * the local file name.
     */
    private String backgroundUrl;
    private int audioSwitch;
    /**
     * -1 means unlimited and 0 means never shown. Any other value is the per-day ceiling checked
     * against the stored today count.
     */
    private int dailyCount;
    private int totalCount;
    /**
     * Seconds since the epoch. Together with endTime it forms the inclusive window that
     * isInShowTime tests.
     */
    private long startTime;
    private long endTime;
    private int width;
    private int height;

    /**
     * The parser sets this for every item. getRecommendToShow and deleteExpiredFiles both read its
     * URL and action type.
     */
    private PlayButton playButton;



    public RecommendItem(){

    }

    public void setName(String name) {
        this.name = name;
    }

    public int getResType()
    {
        return resType;
    }

    public void setResType(int resType)
    {
        this.resType = resType;
    }

    public String getBackgroundUrl()
    {
        return backgroundUrl;
    }

    public void setBackgroundUrl(String backgroundUrl)
    {
        this.backgroundUrl = backgroundUrl;
    }

    public int getAudioSwitch() {
        return audioSwitch;
    }

    public void setAudioSwitch(int audioSwitch) {
        this.audioSwitch = audioSwitch;
    }

    public int getDailyCount()
    {
        return dailyCount;
    }

    public void setDailyCount(int dailyCount)
    {
        this.dailyCount = dailyCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public long getStartTime()
    {
        return startTime;
    }

    public void setStartTime(long startTime)
    {
        this.startTime = startTime;
    }

    public long getEndTime()
    {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public PlayButton getPlayButton()
    {
        return playButton;
    }

    public void setPlayButton(PlayButton playButton)
    {
        this.playButton = playButton;
    }

    /**
     * Describes the tappable button drawn on the page. getRecommendToShow accepts only actionType
     * 1, and the deeplink carries the jump target.
     */
    public static class PlayButton implements Parcelable{

        private int actionType;
        private String buttonUrl;
        private String deeplink;
        private int width;
        private int height;
        /**
         * Position fractions parsed with defaults 0.5 and 0.05 and narrowed from double.
         */
        private float locLeft;
        private float locDown;

        public int getActionType()
        {
            return actionType;
        }

        public void setActionType(int actionType)
        {
            this.actionType = actionType;
        }

        public String getButtonUrl()
        {
            return buttonUrl;
        }

        public void setButtonUrl(String buttonUrl)
        {
            this.buttonUrl = buttonUrl;
        }

        public String getDeeplink()
        {
            return deeplink;
        }

        public void setDeeplink(String deeplink)
        {
            this.deeplink = deeplink;
        }

        public int getWidth()
        {
            return width;
        }

        public void setWidth(int width)
        {
            this.width = width;
        }

        public int getHeight()
        {
            return height;
        }

        public void setHeight(int height)
        {
            this.height = height;
        }

        public float getLocLeft()
        {
            return locLeft;
        }

        public void setLocLeft(float locLeft) {
            this.locLeft = locLeft;
        }

        public float getLocDown() {
            return locDown;
        }

        public void setLocDown(float locDown) {
            this.locDown = locDown;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // This order (action type, URL, deeplink, width, height, left, down) must match the
            // Parcel constructor below exactly.
            dest.writeInt(this.actionType);
            dest.writeString(this.buttonUrl);
            dest.writeString(this.deeplink);
            dest.writeInt(this.width);
            dest.writeInt(this.height);
            dest.writeFloat(this.locLeft);
            dest.writeFloat(this.locDown);
        }

        public PlayButton() {
        }

        /**
         * Reads fields in the same order writeToParcel wrote them. The float reads must stay last,
         * after the ints.
         */
        protected PlayButton(Parcel in) {
            this.actionType = in.readInt();
            this.buttonUrl = in.readString();
            this.deeplink = in.readString();
            this.width = in.readInt();
            this.height = in.readInt();
            this.locLeft = in.readFloat();
            this.locDown = in.readFloat();
        }

        /**
         * createFromParcel and newArray delegate to the two helper methods, which build a button
         * from a Parcel or allocate an empty array.
         */
        public static final Creator<PlayButton> CREATOR = new Creator<PlayButton>() {
            public PlayButton newPlayButton(Parcel source) {
                return new PlayButton(source);
            }

            public PlayButton[] newPlayButtonArray(int size) {
                return new PlayButton[size];
            }

            @Override
            public PlayButton createFromParcel(Parcel source) {
                return newPlayButton(source);
            }

            @Override
            public PlayButton[] newArray(int size) {
                return newPlayButtonArray(size);
            }
        };
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeInt(this.resType);
        dest.writeString(this.backgroundUrl);
        dest.writeInt(this.audioSwitch);
        dest.writeInt(this.dailyCount);
        dest.writeInt(this.totalCount);
        dest.writeLong(this.startTime);
        dest.writeLong(this.endTime);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        // writeParcelable records the class name before the contents. A null button is written as
        // null and read back as null.
        dest.writeParcelable(this.playButton, flags);
    }

    /**
     * Mirrors writeToParcel field by field. The button is read with PlayButton's class loader so
     * the nested CREATOR can be found.
     */
    protected RecommendItem(Parcel in) {
        this.name = in.readString();
        this.resType = in.readInt();
        this.backgroundUrl = in.readString();
        this.audioSwitch = in.readInt();
        this.dailyCount = in.readInt();
        this.totalCount = in.readInt();
        this.startTime = in.readLong();
        this.endTime = in.readLong();
        this.width = in.readInt();
        this.height = in.readInt();
        this.playButton = in.readParcelable(PlayButton.class.getClassLoader());
    }

    /**
     * Follows the same delegation pattern as PlayButton.CREATOR.
     */
    public static final Creator<RecommendItem> CREATOR = new Creator<RecommendItem>() {
        public RecommendItem newItem(Parcel source) {
            return new RecommendItem(source);
        }

        public RecommendItem[] newItemArray(int size) {
            return new RecommendItem[size];
        }

        @Override
        public RecommendItem createFromParcel(Parcel source) {
            return newItem(source);
        }

        @Override
        public RecommendItem[] newArray(int size) {
            return newItemArray(size);
        }
    };
}
