/*
 * Carries a parsed in-app link between components as a Parcelable: three path segments plus a
 * name-to-value map of query parameters. writeToParcel and the Parcel constructor must stay in
 * step, because the Parcel is read back in exactly the order it was written. Parameters travel
 * inside a Bundle as strings.
 */
package com.netease.camera.global.datainfo;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * 应用内链接解析结果：路径的前三段（如 live/public/square、private/camera）和查询参数。
 */
public class OliveUrlJumpInfo implements Parcelable {
    private String part1;
    private String part2;
    private String part3;
    /**
     * Initialised at the declaration so that both constructors start with an empty map and
     * putParam never meets null.
     */
    private HashMap<String, String> params = new HashMap<String, String>();

    public OliveUrlJumpInfo() {
    }

    /**
     * Reads the three segments in write order, then copies each Bundle entry into params. A null
     * Bundle leaves params empty.
     */
    protected OliveUrlJumpInfo(Parcel in) {
        part1 = in.readString();
        part2 = in.readString();
        part3 = in.readString();
        Bundle bundle = in.readBundle(getClass().getClassLoader());
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                params.put(key, bundle.getString(key));
            }
        }
    }

    public String getPart1() {
        return part1;
    }

    public void setPart1(String part1) {
        this.part1 = part1;
    }

    public String getPart2() {
        return part2;
    }

    public void setPart2(String part2) {
        this.part2 = part2;
    }

    public String getPart3() {
        return part3;
    }

    public void setPart3(String part3) {
        this.part3 = part3;
    }

    /**
     * A repeated name replaces the earlier value. getParam returns null for a name that was never
     * put.
     */
    public void putParam(String name, String value) {
        params.put(name, value);
    }

    public String getParam(String name) {
        return params.get(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(part1);
        dest.writeString(part2);
        dest.writeString(part3);
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        dest.writeBundle(bundle);
    }

    public static final Creator<OliveUrlJumpInfo> CREATOR = new Creator<OliveUrlJumpInfo>() {
        @Override
        public OliveUrlJumpInfo createFromParcel(Parcel in) {
            return new OliveUrlJumpInfo(in);
        }

        @Override
        public OliveUrlJumpInfo[] newArray(int size) {
            return new OliveUrlJumpInfo[size];
        }
    };

    @Override
    public String toString() {
        // Prints, for example, "OliveUrlJumpInfo{live/public/square {id=3}}". Missing segments
        // appear as "null".
        return "OliveUrlJumpInfo{" + part1 + "/" + part2 + "/" + part3 + " " + params + "}";
    }
}
