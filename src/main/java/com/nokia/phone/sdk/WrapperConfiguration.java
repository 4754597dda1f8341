package com.nokia.phone.sdk;

/**
 * Configuration of the wrapper's argument handling.
 * 
 */
public class WrapperConfiguration {
    /**
     * Running without arguments.
     */
    private boolean m_bRunWithoutArgs;

    /**
     * Accept application argument.
     */
    private boolean m_bAcceptApplicationArgument;

    /**
     * @param bRunWithoutArgs Should the tool be run without arguments.
     * @param bAcceptApplicationArgument Should the tool accept application argument.
     */
    public WrapperConfiguration(boolean bRunWithoutArgs, boolean bAcceptApplicationArgument) {
        // Both flags are stored exactly as given, and the setters may change them later. This
        // class keeps no rule linking the two, so any combination is allowed.
        m_bRunWithoutArgs = bRunWithoutArgs;
        m_bAcceptApplicationArgument = bAcceptApplicationArgument;
    }

    /**
     * Sets should this wrapper be run without arguments.
     * 
     * @param bRunWithoutArgs
     *            Set to true if this wrapper can be run without arguments.
     */
    public void setRunWithoutArgs(boolean bRunWithoutArgs) {
        // A plain mutable flag. The constructor and this setter set no rule between the two flags.
        m_bRunWithoutArgs = bRunWithoutArgs;
    }

    /**
     * Gets should this wrapper be run without arguments.
     * 
     * @return True if this wrapper can be run without arguments, otherwise
     *         false.
     */
    public boolean getRunWithoutArgs() {
        return m_bRunWithoutArgs;
    }

    /**
     * Sets should this wrapper accept application arguments.
     * 
     * @param acceptApplicationArgument
     *            Set to true if this wrapper can accept application arguments.
     */
    public void setAcceptApplicationArgument(boolean acceptApplicationArgument) {
        m_bAcceptApplicationArgument = acceptApplicationArgument;
    }

    /**
     * Gets should this wrapper accept application arguments.
     * 
     * @return True if this wrapper can accept application arguments, otherwise
     *         false.
     */
    public boolean getAcceptApplicationArgument() {
        return m_bAcceptApplicationArgument;
    }
}
