package unnamed;

/**
 * The serializer that owns NumberTypeAdapter; only its floating-point check is called.
 */
final class ufe8f {

    /**
     * JSON has no NaN or infinity: such a value is refused.
     */
    static void access$3700(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            throw new IllegalArgumentException(value + " is not a valid double value as per JSON specification.");
        }
    }
}
