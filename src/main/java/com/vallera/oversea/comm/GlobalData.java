package com.vallera.oversea.comm;

/** What the game gives the pay framework at its start: the player's server and role. */
public class GlobalData {
    private static final GlobalData INSTANCE = new GlobalData();
    public String serverId = "";
    public String roleId = "";

    public static GlobalData singleton() {
        return INSTANCE;
    }
}
