/*
 * Public-field record describing one download entry: source URL, metadata, progress, file paths
 * and OBB file paths. addObbPath keeps at most one entry per OBB it supersedes, and the try
 * methods convert the record into item types, returning null on any failure.
 */
package com.jaldevex.install.data;

import android.graphics.Bitmap;

import app.installer.ApkInstaller;
import app.network.ApiUrls;

import java.util.Arrays;

public class downloaddata {
    /**
     * Starts at -1 by default.
     */
    public int id=-1;
    public String name;
    public String img="";
    public Bitmap bmpimg = null;
    public String downurl;
    public String packagename;
    public String version;
    public String filesize;
    public String filetype;
    public String filepath="";
    public float fdownprogress=0;
    public float lsize=0;
    public int versioncode;
    public int downtype = 0;
    public String[] obbPaths;
    public long realFileLength;
    public String android_version;
    public String tags;
    public String type;
    public String gameid = "";
    public Sources sources = Sources.NORMAL;
    public enum Sources {
        NORMAL,
        EMULATOR
    }

    /**
     * Replaces the first stored path that isNewerObb ranks the new path as newer than; otherwise
     * the array grows by one and the path goes last. Example: null becomes [p]; [a], where p is
     * not newer than a, becomes [a, p].
     */
    public downloaddata addObbPath(String path) {
        if (obbPaths != null) {
            for (int i = 0; i < obbPaths.length; ++i) {
                if (ApkInstaller.isNewerObb(path, obbPaths[i])) {
                    obbPaths[i] = path;
                    return this;
                }
            }
            obbPaths = Arrays.copyOf(obbPaths, obbPaths.length + 1);
        } else
            obbPaths = new String[1];
        obbPaths[obbPaths.length-1] = path;
        return this;
    }

    public EmulatorGameItemData tryToEmulatorGameItemData() {
        try {
            // parseSize can fail on a null or malformed filesize; that exception, like any from
            // the constructor, turns into null.
            return new EmulatorGameItemData(gameid, img, name, type, (long) ApiUrls.parseSize(filesize), downurl, tags, filepath);
        } catch (Exception x) {
            return null;
        }
    }

    public GameItemData tryToGameItemData() {
        try {
            // The final true marks the item as downloaded, unlike GameSearchData, which passes its
            // own isDown flag.
            return new GameItemData(gameid, img, name, type, (long) ApiUrls.parseSize(filesize), tags, downurl, android_version, null, null, true);
        } catch (Exception x) {
            return null;
        }
    }
}
