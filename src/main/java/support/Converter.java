package support;

/** Helper the main screen holds. */
public class Converter {
}
