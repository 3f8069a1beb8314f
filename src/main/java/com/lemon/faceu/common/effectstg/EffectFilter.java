package com.lemon.faceu.common.effectstg;

/**
 * What the renderer is told to apply: an effect or filter id, its unpacked folder, its type
 * (and sub type for beauty items), version, label and the time stamp of the change.
 */
public class EffectFilter {
    private int effectID;
    private String path;
    private int type;
    private int subType;
    private int version;
    private String label;
    private long stamp;

    public int getEffectID() { return effectID; }
    public void setEffectID(int effectID) { this.effectID = effectID; }

    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }

    public int getType() { return type; }
    public void setType(int type) { this.type = type; }

    public int getSubType() { return subType; }
    public void setSubType(int subType) { this.subType = subType; }

    public int getVersion() { return version; }
    public void setVersion(int version) { this.version = version; }

    public String getLabel() { return label; }
    public void setLabel(String label) { this.label = label; }

    public long getStamp() { return stamp; }
    public void setStamp(long stamp) { this.stamp = stamp; }
}
