package helpers;

/** Helper the login screen holds. */
public class ActivityHelper {
}
