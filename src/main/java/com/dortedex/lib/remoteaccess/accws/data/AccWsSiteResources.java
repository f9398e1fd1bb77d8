/*
 * Holds a pair of host strings as a value object. Equality and hashing treat null hosts
 * consistently, so two instances with the same two hosts, nulls included, compare equal and hash
 * alike.
 */
package com.dortedex.lib.remoteaccess.accws.data;

public class AccWsSiteResources {

    private String accWsHost;
    private String oAuthHost;

    public AccWsSiteResources(String accWsHost, String oAuthHost) {
        this.accWsHost = accWsHost;
        this.oAuthHost = oAuthHost;
    }

    public String getAccWsHost() {
        return accWsHost;
    }

    public String getoAuthHost() {
        return oAuthHost;
    }

    @Override
    public String toString() {
        return "AccWsSiteResources{" +
            "accWsHost='" + accWsHost + '\'' +
            ", oAuthHost='" + oAuthHost + '\'' +
            '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AccWsSiteResources that = (AccWsSiteResources) o;

        // Two null hosts count as equal, but a null and a non-null never do. The second host below
        // follows the same rule.
        if (accWsHost != null ? !accWsHost.equals(that.accWsHost) : that.accWsHost != null)
            return false;
        return oAuthHost != null ? oAuthHost.equals(that.oAuthHost) : that.oAuthHost == null;

    }

    @Override
    public int hashCode() {
        // Null hosts hash as 0, which keeps hashCode consistent with equals.
        int result = accWsHost != null ? accWsHost.hashCode() : 0;
        result = 31 * result + (oAuthHost != null ? oAuthHost.hashCode() : 0);
        return result;
    }
}
