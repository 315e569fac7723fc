package utils;

import app.portal.PortalApi;

import model.DeviceRecord;

import org.json.JSONObject;

/** Asks a device's portal whether its account is active and until when (the portal's "phone" field). */
public class DeviceChecker {

    public static class Result {
        private final boolean active;
        public final String phone;

        Result(boolean active, String phone) {
            this.active = active;
            this.phone = phone;
        }

        public boolean isActive() {
            return active;
        }
    }

    /** Blocking network call; a portal that refuses or cannot be reached leaves the known expiry. */
    public static Result check(DeviceRecord record) {
        try {
            // The handshake comes first because the account call is sent with the session it
            // returns.
            String session = PortalApi.handshake(record.getPortal(), record.getMac(), record.getToken(), record.getRefer(), record.getDevice());
            JSONObject account = PortalApi.call(record.getPortal() + "?action=account",
                    record.getMac(), record.getRefer(), record.getDevice(), session);
            // Only status 1 counts as active; a missing field makes getInt or getString throw,
            // which lands in the catch.
            return new Result(account.getInt("status") == 1, account.getString("phone"));
        } catch (Exception e) {
            // Any failure, whether network or parsing, reports inactive with the stored
            // expiration.
            return new Result(false, record.getExpiration());
        }
    }
}
