package data;

/** Store the player screen holds. */
public class DataStore {
}
