package org.ixsaro.ice;

/**
 * A candidate tcptype-ext representation.
 *
 * active: The endpoint will initiate an outbound connection, but will not
 *      receive incoming connection requests.
 * passive: The endpoint will not initiate an outbound connection, but will
 *      accept incoming connection requests.
 * so: The endpoint will initiate an outbound connection from a given
 *      transport address, and will accept incoming connection requests at
 *      that same transport address.
 */
public enum CandidateTcpType
{
    ACTIVE("active"),
    PASSIVE("passive"),
    SO("so");

    /**
     * The lowercase token that toString returns and parse matches against.
     */
    private final String name;

    /**
     * Creates an instance of this <tt>CandidateTcpType</tt> with the specified
     * <tt>name</tt>
     *
     * @param name the String name of this <tt>CandidateTcpType</tt>
     */
    private CandidateTcpType(String name)
    {
        this.name = name;
    }

    /**
     * Returns the name of this <tt>CandidateTcpType</tt>.
     *
     * @return the name of this <tt>CandidateTcpType</tt>
     */
    @Override
    public String toString()
    {
        // Returns the lowercase token, not the constant name, so ACTIVE prints as "active".
        return name;
    }

    /**
     * Returns the <tt>CandidateTcpType</tt> with the specified name.
     *
     * @param candidateTcpTypeName the name of the <tt>CandidateTcpType</tt>
     * that we are looking for.
     *
     * @return the <tt>CandidateTcpType</tt> with the specified name.
     *
     * @throws IllegalArgumentException if the name param does not correspond to
     * any currently defined <tt>CandidateTcpType</tt> name.
     */
    public static CandidateTcpType parse(String candidateTcpTypeName)
        throws IllegalArgumentException
    {
        // This is a linear scan with an exact, case-sensitive match. "Active", an unknown name or
        // null all end in IllegalArgumentException, because equals(null) is false.
        CandidateTcpType[] candidateTcpTypes = CandidateTcpType.values();

        for (CandidateTcpType candidateTcpType : candidateTcpTypes)
            if (candidateTcpType.toString().equals(candidateTcpTypeName))
                return candidateTcpType;

        throw new IllegalArgumentException(
                candidateTcpTypeName +" is not a currently supported CandidateTcpType");

    }
}
