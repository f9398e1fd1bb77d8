package com.dortedex.acc.setup.multiportmultiview;

/**
 * Multi View and multi port status of a video device/capability combination.
 */
public enum MultiPortMultiViewStatus {
    /**
     * Not multiple ports, not multiple views.
     */
    NOT_MULTI_PORT_NOT_MULTI_VIEW(false, false),

    /**
     * Multiple ports, multiple views. Multi view implies multi port.
     */
    MULTI_PORT_MULTI_VIEW(true, true),

    /**
     * Multiple ports, not multiple views.
     */
    MULTI_PORT_NOT_MULTI_VIEW(true, false);

    /**
     * Each constant's mask comes from these bits: NOT_MULTI_PORT_NOT_MULTI_VIEW is 0x0,
     * MULTI_PORT_NOT_MULTI_VIEW is 0x1 and MULTI_PORT_MULTI_VIEW is 0x3.
     */
    public static final int BITMASK_MULTIPLE_PORT = 0x1;
    public static final int BITMASK_MULTIPLE_VIEW = 0x2;

    // Contains multi port in LSB, multi view in bit 1.
    private int portAndViewBitmask = 0x0;

    /**
     * Creates a MultiPortMultiViewStatus object from the given bitmask.
     *
     * @param portAndViewBitmask A bitmask combining {@link #BITMASK_MULTIPLE_PORT} and
     *                           {@link #BITMASK_MULTIPLE_VIEW}.
     * @return A MultiPortMultiViewStatus object corresponding to the given bitmask.
     * @throws IllegalArgumentException If the MultiPortMultiViewStatus object could not be created from the given bitmask.
     */
    public static MultiPortMultiViewStatus fromBitmask(int portAndViewBitmask) {
        // Only 0x0, 0x1 and 0x3 match a constant. 0x2 (view without port) and any other value
        // reach the exception below.
        for (MultiPortMultiViewStatus status : values()) {
            if (portAndViewBitmask == status.portAndViewBitmask) {
                return status;
            }
        }

        throw new IllegalArgumentException("Illegal port/view bitmask: " + portAndViewBitmask);
    }

    /**
     * Constructor.
     * <p>
     * Since multi view implies multi port, non-multi port implies non-multi view.
     *
     * @param isMultiplePort Whether to use multiple ports or one.
     * @param isMultipleView Whether to use multiple views, or one.
     */
    MultiPortMultiViewStatus(boolean isMultiplePort, boolean isMultipleView) {
        // No constant is declared with a view but no port, so the mask 0x2 never occurs.
        this.portAndViewBitmask = (isMultipleView ? BITMASK_MULTIPLE_VIEW : 0x0)
                | (isMultiplePort ? BITMASK_MULTIPLE_PORT : 0x0);
    }

    /**
     * Whether multiple views are used.
     *
     * @return True means that multiple views are used, false means not.
     */
    public boolean isMultipleView() {
        // Mask out the LSB.
        return (portAndViewBitmask & BITMASK_MULTIPLE_VIEW) != 0;
    }

    /**
     * Whether multiple ports are used.
     *
     * @return True means that multiple ports are used, false means not.
     */
    public boolean isMultiplePort() {
        // Mask out anything but the LSB.
        return (portAndViewBitmask & BITMASK_MULTIPLE_PORT) != 0;
    }
}
