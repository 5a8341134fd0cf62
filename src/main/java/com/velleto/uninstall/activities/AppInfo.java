/*
 * Holds one app's name, package, sizes, usage and timing values and a selection flag, and carries
 * them between Android components as a Parcelable. writeToParcel and the Parcel constructor must
 * handle the same fields in the same order, because a parcel stores values without field names.
 * Several accessor pairs are aliases over one shared field, so writing through one name changes
 * what another name returns. The class has no logic beyond that; AppListAdapter reads the name,
 * package, sizes and selection to build list rows and writes the selection back when a row is
 * tapped.
 */
package com.velleto.uninstall.activities;

import android.os.Parcel;
import android.os.Parcelable;

public class AppInfo implements Parcelable
{
    private String name;
    private String packageName;
    private String summary;
    /**
     * iconUri is only stored and returned here; AppListAdapter loads icons from the package name
     * rather than from this value.
     */
    private String iconUri;

    //SIZES
    private long cacheSize;
    /**
     * dataSize, appSize, externalSize and cacheSize are added together by AppListAdapter for a
     * row's size and formatted as a byte count.
     */
    private long dataSize;
    private long appSize;
    private long externalSize;

    /**
     * usageRank also backs the compressed-status accessors below, so it holds either a rank or one
     * of the status codes listed there, whichever setter ran last.
     */
    private int usageRank;
    private int usageCount;
    private int priority;


    private int position;
    /**
     * A freshly built AppInfo starts unselected, so its row shows unchecked until
     * setSelected(true) is called.
     */
    private boolean selected=false;

    private long lastUsed;
    private long lastUpdated;
    private long cacheTime;


    private int sortOrder;
    private int groupId;


    public AppInfo()
    {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
     * a field in one method but not the other shifts every later value, for example reading a long
     * where an int was written.
     */
    protected AppInfo(Parcel in) {
        name = in.readString();
        packageName = in.readString();
        summary = in.readString();
        iconUri = in.readString();
        cacheSize = in.readLong();
        dataSize = in.readLong();
        appSize = in.readLong();
        externalSize = in.readLong();
        usageRank = in.readInt();
        usageCount = in.readInt();
        priority = in.readInt();
        position = in.readInt();
        // selected was written as a single byte of 1 or 0, so any nonzero byte reads back as true.
        selected = in.readByte() != 0;
        lastUsed = in.readLong();
        lastUpdated = in.readLong();
        cacheTime = in.readLong();
        sortOrder = in.readInt();
        groupId = in.readInt();
    }

    /**
     * Android looks up this public static CREATOR field to rebuild AppInfo objects;
     * createFromParcel hands off to the Parcel constructor, and newArray supplies typed arrays for
     * parcelled arrays.
     */
    public static final Creator<AppInfo> CREATOR = new Creator<AppInfo>() {
        @Override
        public AppInfo createFromParcel(Parcel in) {
            return new AppInfo(in);
        }

        @Override
        public AppInfo[] newArray(int size) {
            return new AppInfo[size];
        }
    };

    public int getUsageCount ()
    {
        return usageCount;
    }

    public void setUsageCount ( int usageCount )
    {
        this.usageCount = usageCount;
    }


    public void setCacheSize ( long cacheSize )
    {
        this.cacheSize = cacheSize;
    }

    public void setIconUri ( String iconUri )
    {
        this.iconUri = iconUri;
    }

    public void setSelected ( boolean selected )
    {
        this.selected = selected;
    }

    public int getPriority ()
    {
        return priority;
    }


    public void setPriority ( int priority )
    {
        this.priority = priority;
    }

    public void setAppSize ( long appSize )
    {
        this.appSize = appSize;
    }

    public void setSummary ( String summary )
    {
        this.summary = summary;
    }

    public long getCacheSize ()
    {
        return cacheSize;
    }

    public void setPosition ( int position )
    {
        this.position = position;
    }

    public void setLastUpdated ( long lastUpdated )
    {
        this.lastUpdated = lastUpdated;
    }

    public void setName ( String name )
    {
        this.name = name;
    }

    public String getIconUri ()
    {
        return iconUri;
    }

    public void setUsageRank ( int usageRank )
    {
        this.usageRank = usageRank;
    }

    public void setPackageName ( String packageName )
    {
        this.packageName = packageName;
    }

    public void setLastUsed ( long lastUsed )
    {
        this.lastUsed = lastUsed;
    }


    @Override
    public int describeContents ()
    {
        // 0 tells the platform that the parcel holds no special objects such as file descriptors.
        return 0;
    }


    public String getSummary ()
    {
        return summary;
    }

    public void setExternalSize ( long externalSize )
    {
        this.externalSize = externalSize;
    }

    public long getAppSize ()
    {
        return appSize;
    }

    public void setCacheTime ( long cacheTime )
    {
        this.cacheTime = cacheTime;

    }

    public long getLastUpdated ()
    {
        return lastUpdated;
    }

    public void setDataSize ( long dataSize )
    {
        this.dataSize = dataSize;
    }

    public long getLastUsed ()
    {

        return lastUsed;
    }

    public long getExternalSize ()
    {
        return externalSize;
    }

    public long getCacheTime ()
    {
        return cacheTime;
    }

    public String getName ()
    {
        return name;
    }

    public String getPackageName ()
    {
        return packageName;
    }

    public long getDataSize ()
    {
        return dataSize;
    }

    public int getUsageRank ()
    {
        return usageRank;
    }


    public boolean isSelected ()
    {
        return selected;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(packageName);
        dest.writeString(summary);
        dest.writeString(iconUri);
        dest.writeLong(cacheSize);
        dest.writeLong(dataSize);
        dest.writeLong(appSize);
        dest.writeLong(externalSize);
        dest.writeInt(usageRank);
        dest.writeInt(usageCount);
        dest.writeInt(priority);
        dest.writeInt(position);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeLong(lastUsed);
        dest.writeLong(lastUpdated);
        dest.writeLong(cacheTime);
        dest.writeInt(sortOrder);
        dest.writeInt(groupId);
    }

    // The AppDetails columns. name and appName are one field, as are appSize and apkSize, the
    // Time column and cacheTime, and the CompressedStatus column and usageRank.
    private long codeSize;
    private long priorityScore;
    private long modifiedDate;
    private String category;
    private String extract;
    private int color;
    private int compressedCount;
    private int uncompressedCount;

    public String getAppName() {
        return name;
    }

    public void setAppName(String appName) {
        this.name = appName;
    }

    public long getApkSize() {
        return appSize;
    }

    public void setApkSize(long apkSize) {
        this.appSize = apkSize;
    }

    public long getCodeSize() {
        return codeSize;
    }

    public void setCodeSize(long codeSize) {
        this.codeSize = codeSize;
    }

    public long getPriorityScore() {
        return priorityScore;
    }

    public void setPriorityScore(long priorityScore) {
        this.priorityScore = priorityScore;
    }

    public long getTime() {
        return cacheTime;
    }

    public void setTime(long time) {
        this.cacheTime = time;
    }

    public long getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(long modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    /**
     * setLastModified and setModifiedDate write the same field, so getModifiedDate returns
     * whichever of them ran last.
     */
    public void setLastModified(long lastModified) {
        this.modifiedDate = lastModified;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getExtract() {
        return extract;
    }

    public void setExtract(String extract) {
        this.extract = extract;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * 1 compressed (dummy installed), 0 quick-compressed (backup and shortcut), -1 user app, -2
     * system app, -4 uninstalled.
     */
    public int getCompressedStatus() {
        return usageRank;
    }

    /**
     * getCompressedStatus, getCompressStatus and getStatus all return usageRank, and
     * setCompressedStatus and setStatus overwrite it. For example, setting a status of -2 also
     * makes getUsageRank return -2, and the status is parcelled as usageRank.
     */
    public int getCompressStatus() {
        return usageRank;
    }

    public int getStatus() {
        return usageRank;
    }

    public void setCompressedStatus(int compressedStatus) {
        this.usageRank = compressedStatus;
    }

    public void setStatus(int status) {
        this.usageRank = status;
    }

    public int getCompressedCount() {
        return compressedCount;
    }

    public void setCompressedCount(int compressedCount) {
        this.compressedCount = compressedCount;
    }

    public int getUncompressedCount() {
        return uncompressedCount;
    }

    public void setUncompressedCount(int uncompressedCount) {
        this.uncompressedCount = uncompressedCount;
    }
}
