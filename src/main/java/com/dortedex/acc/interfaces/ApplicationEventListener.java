/*
 * A callback that receives an application event together with an untyped parameter.
 */
package com.dortedex.acc.interfaces;

import com.dortedex.acc.enums.ApplicationEvent;

public interface ApplicationEventListener {
    void onEvent(ApplicationEvent event, Object parameter);
}
