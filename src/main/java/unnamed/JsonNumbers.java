package unnamed;

/**
 * The serializer's floating-point check, which NumberTypeAdapter calls.
 */
final class JsonNumbers {

    /**
     * JSON has no NaN or infinity: such a value is refused.
     */
    static void checkValidFloatingPoint(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            throw new IllegalArgumentException(value + " is not a valid double value as per JSON specification.");
        }
    }
}
