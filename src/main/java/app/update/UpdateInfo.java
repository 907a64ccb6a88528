package app.update;

public class UpdateInfo {
    public String version = "0", name = "null", versionName = "null", message = "null", url = "null";
    public int updateType;

    public String getMessage() {
        return this.message;
    }

    public String getName() {
        return this.name;
    }

    public String getUrl() {
        return this.url;
    }

    public int getUpdateType() {
        return this.updateType;
    }

    public String getVersion() {
        return this.version;
    }

    public UpdateInfo setMessage(String str) {
        this.message = str;
        return this;
    }

    public UpdateInfo setName(String str) {
        this.name = str;
        return this;
    }

    public UpdateInfo setUrl(String str) {
        this.url = str;
        return this;
    }

    public UpdateInfo setUpdateType(int updateType) {
        this.updateType = updateType;
        return this;
    }

    public UpdateInfo setVersion(String str) {
        this.version = str;
        return this;
    }

    public UpdateInfo setVersionName(String str) {
        this.versionName = str;
        return this;
    }
}
