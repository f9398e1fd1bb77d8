/*
 * Callbacks for a service operation starting and completing with a result.
 */
package com.dortedex.acc.sitesync.autogen;

public interface SoapIServiceEvents {

    void Completed(SoapOperationResult result);
    void Starting();
}
