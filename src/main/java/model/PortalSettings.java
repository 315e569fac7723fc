/*
 * Holds one channel's middleware-portal access as twelve plain string fields, filled through
 * setters and partly read back through getters. It has no logic, validation or defaults, so any
 * field not set stays null.
 */
package model;

/** A channel's middleware-portal access, as the API hands it. */
public class PortalSettings {

    /**
     * Every value is kept as the string it was given, including ones whose names read like flags
     * or limits; nothing here parses or checks them.
     */
    private String mac;
    private String login;
    private String portal;
    private String refer;
    private String refer2;
    private String token;
    private String almacenaToken;
    private String esperarToken;
    private String device;
    private String validaDevice;
    private String cutOff;
    private String origin;

    public String getMac() { return mac; }
    public void setMac(String mac) { this.mac = mac; }

    public String getLogin() { return login; }
    public void setLogin(String login) { this.login = login; }

    public String getPortal() { return portal; }
    public void setPortal(String portal) { this.portal = portal; }

    public String getRefer() { return refer; }
    public void setRefer(String refer) { this.refer = refer; }

    /**
     * Several fields, starting here, have a setter but no getter, so code outside this class can
     * write them but cannot read them back.
     */
    public void setRefer2(String refer2) { this.refer2 = refer2; }

    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }

    public void setAlmacenaToken(String almacenaToken) { this.almacenaToken = almacenaToken; }
    public void setEsperarToken(String esperarToken) { this.esperarToken = esperarToken; }
    public void setDevice(String device) { this.device = device; }
    public void setValidaDevice(String validaDevice) { this.validaDevice = validaDevice; }
    public void setCutOff(String cutOff) { this.cutOff = cutOff; }
    public void setOrigin(String origin) { this.origin = origin; }
}
