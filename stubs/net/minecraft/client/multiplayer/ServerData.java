// Stand-in for the joined server's entry: its address.
package net.minecraft.client.multiplayer;

public class ServerData {
    public final String ip;

    public ServerData(String ip) {
        this.ip = ip;
    }
}
