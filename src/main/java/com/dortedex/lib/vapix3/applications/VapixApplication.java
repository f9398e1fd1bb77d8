package com.dortedex.lib.vapix3.applications;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * An application installed on the device, as listed by applications/list.cgi:
 * {@code <application Name="vmd" NiceName="..." Version="..." Status="Running" .../>}. Only the
 * package name is kept; other attributes are ignored.
 */
@Root(name = "application", strict = false)
public class VapixApplication {

    @Attribute(name = "Name")
    private String name;

    /**
     * The package name, as used to start or remove the application.
     */
    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "VapixApplication{name='" + name + "'}";
    }
}
