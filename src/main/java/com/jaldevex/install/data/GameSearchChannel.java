/*
 * Search sources, each identified by a pair of a channel number and a pid; getChannel maps a pair
 * back to its constant.
 */
package com.jaldevex.install.data;

public enum GameSearchChannel {
    ONLINE_PC(33, 3), ONLINE_MOBILE(10, 7), EMULATOR(32, 3), APP(10, 3);
    public final int channel, pid;

    GameSearchChannel(int channel, int pid) {
        this.channel = channel;
        this.pid = pid;
    }

    /**
     * Both numbers must match: channel 10 alone fits ONLINE_MOBILE and APP, and pid 3 alone fits
     * three constants. An unknown pair returns null.
     */
    public static GameSearchChannel getChannel(int channel, int pid) {
        for (GameSearchChannel type : values()) {
            if (type.channel == channel && type.pid == pid)
                return type;
        }
        return null;
    }
}
