/*
 * A mutable record of a registered device, with every field held as a String, including status and
 * expiration. refer2, status, deviceValidation, cutOff and deviceOk have setters and no getters,
 * so they cannot be read back through this class.
 */
package model;

/** A device the user registered on a middleware portal. */
public class DeviceRecord {

    private String id;
    private String mac;
    private String portal;
    private String refer;
    private String refer2;
    private String status;
    private String token;
    private String device;
    private String deviceValidation;
    private String cutOff;
    private String expiration;
    private String deviceOk;

    /**
     * The id is read through get_id, not getId, while it is written through setId.
     */
    public String get_id() { return id; }
    public void setId(String id) { this.id = id; }

    public String getMac() { return mac; }
    public void setMac(String mac) { this.mac = mac; }

    public String getPortal() { return portal; }
    public void setPortal(String portal) { this.portal = portal; }

    public String getRefer() { return refer; }
    public void setRefer(String refer) { this.refer = refer; }

    public void setRefer2(String refer2) { this.refer2 = refer2; }
    public void setStatus(String status) { this.status = status; }

    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }

    public String getDevice() { return device; }
    public void setDevice(String device) { this.device = device; }

    public void setDeviceValidation(String deviceValidation) { this.deviceValidation = deviceValidation; }
    public void setCutOff(String cutOff) { this.cutOff = cutOff; }

    /**
     * expiration comes back exactly as it was set; nothing here parses it as a date.
     */
    public String getExpiration() { return expiration; }
    public void setExpiration(String expiration) { this.expiration = expiration; }

    public void setDeviceOk(String deviceOk) { this.deviceOk = deviceOk; }
}
