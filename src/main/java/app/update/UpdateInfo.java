/*
 * Holds the fields parsed from the update XML; each setter returns this for chaining.
 */
package app.update;

public class UpdateInfo {
    /**
     * The defaults keep unread fields non-null. version "0" loses to any local version above 0,
     * and the other strings hold the text "null", so replace and concatenation on them don't
     * throw.
     */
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

    public UpdateInfo setMessage(String message) {
        this.message = message;
        return this;
    }

    public UpdateInfo setName(String name) {
        this.name = name;
        return this;
    }

    public UpdateInfo setUrl(String url) {
        this.url = url;
        return this;
    }

    public UpdateInfo setUpdateType(int updateType) {
        this.updateType = updateType;
        return this;
    }

    public UpdateInfo setVersion(String version) {
        this.version = version;
        return this;
    }

    public UpdateInfo setVersionName(String versionName) {
        this.versionName = versionName;
        return this;
    }
}
