/*
 * Server entry holding a display name and an address, both fixed at construction; BaseApplication
 * passes the full start-page URL as the address.
 */
package cn.com.solvovex.bacchus.model;

/**
 * 服务器信息: 名称与地址(完整URL)
 */
public class ServerInfo {

    private String serverName;
    private String serverIp;

    public ServerInfo(String serverName, String serverIp) {
        this.serverName = serverName;
        this.serverIp = serverIp;
    }

    public String getServerName() {
        return serverName;
    }

    public String getServerIp() {
        return serverIp;
    }
}
