package model;

/** The server's answer to a login: the user id, whether it succeeded (1) and its message. */
public class FacebookLogin {

    private String userId;
    private int exists;
    private String message;

    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }

    /**
     * getStatus returns the value stored by setExists. 1 means the login succeeded.
     */
    public int getStatus() { return exists; }
    public void setExists(int exists) { this.exists = exists; }

    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
}
