/*
 * Signals a failure while installing recording action rules; a DeviceInstallationException subtype
 * whose three constructors forward a message, a cause, or both.
 */
package com.dortedex.acc.setup.installation.actionrules;

import com.dortedex.acc.setup.installation.DeviceInstallationException;

public class ActionRulesInstallationException extends DeviceInstallationException {

    public ActionRulesInstallationException(String detailMessage) {
        super(detailMessage);
    }

    public ActionRulesInstallationException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public ActionRulesInstallationException(Throwable throwable) {
        super(throwable);
    }
}
