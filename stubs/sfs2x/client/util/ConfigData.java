/* Replacement for the SmartFox client's connection settings (see SmartFox). */
package sfs2x.client.util;

public class ConfigData {
    private String host;
    /**
     * Ports are only stored; SmartFox's ConfigData also has getters for them.
     */
    private int port;
    private int httpPort;
    private int httpsPort;
    private String zone;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setHttpPort(int httpPort) {
        this.httpPort = httpPort;
    }

    public void setHttpsPort(int httpsPort) {
        this.httpsPort = httpsPort;
    }

    public String getZone() {
        return zone;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }
}
