package com.jaldevex.install.data;

import app.network.ApiUrls;

public class GameSearchData {
    private int id;
    private int downloadStatus;
    private String img, title, url, type;
    private long size;
    private GameSearchChannel channel;

    private boolean isDown = false;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * If parsing throws on null or malformed text, the previous size is kept, and it is 0 if size
     * was never set.
     */
    public void setSize(String size) {
        try {
            this.size = (long) ApiUrls.parseSize(size);
        } catch (NullPointerException | NumberFormatException ignored) { }
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public GameSearchChannel getChannel() {
        return channel;
    }

    public void setChannel(GameSearchChannel channel) {
        this.channel = channel;
    }

    public boolean isDown() {
        return isDown;
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    public GameSearchData setDown(boolean down) {
        isDown = down;
        return this;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    /**
     * The byte size is formatted back to text for filesize, and downtype is fixed at 1. Only the
     * EMULATOR channel maps to Sources.EMULATOR; any other channel, including null, gives NORMAL.
     */
    public downloaddata toDownloadData() {
        final downloaddata data = new downloaddata();
        data.name = this.title;
        data.img = this.img;
        data.downurl = this.url;
        data.downtype = 1;
        data.filesize = ApiUrls.formatSize(this.size);
        data.filetype = "";
        data.gameid = String.valueOf(this.id);
        data.type = this.type;
        data.sources = this.channel == GameSearchChannel.EMULATOR ? downloaddata.Sources.EMULATOR : downloaddata.Sources.NORMAL;
        return data;
    }

    public EmulatorGameItemData toEmulatorGameItemData() {
        return new EmulatorGameItemData(String.valueOf(id), img, title, type, size, url, "", null);
    }

    /**
     * Any exception from the GameItemData constructor yields null instead of propagating, so
     * callers must check the result.
     */
    public GameItemData tryToGameItemData() {
        try {
            return new GameItemData(String.valueOf(id), img, title, type, size, null, url, null, null, null, isDown);
        } catch (Exception x) {
            return null;
        }
    }
}
