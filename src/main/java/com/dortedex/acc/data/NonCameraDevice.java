/*
 * Holds one non-camera device's serial number, address, ports, type and name, filled either from
 * explicit values or from the REST model of the same name. Address, HTTP port, serial number and
 * name can change after construction, while HTTPS port and type are fixed. equals and hashCode use
 * all six fields, so two devices match only when every field matches.
 */
package com.dortedex.acc.data;

/**
 * Represents one non camera device on a site.
 */
public class NonCameraDevice implements SiteDevice {

    /**
     * Serial number for the device.
     */
    private String serialNumber;

    /**
     * Product address.
     */
    private String productAddress;

    /**
     * HTTP port.
     */
    private Integer httpPort;

    /**
     * HTTPS port
     */
    private final Integer httpsPort;

    /**
     * Product type description
     */
    private final String type;

    /**
     * Product name
     */
    private String name;

    /**
     * No argument is checked, so any of them may be null, including both ports since they are
     * Integer.
     */
    public NonCameraDevice(String serialNumber, String productAddress, Integer httpPort, Integer httpsPort,
            String type, String name) {
        this.serialNumber = serialNumber;
        this.productAddress = productAddress;
        this.httpPort = httpPort;
        this.httpsPort = httpsPort;
        this.type = type;
        this.name = name;
    }

    /**
     * Copies each field from the REST model of the same simple name, referenced by its full name
     * to avoid the clash; nonCameraDevice itself must not be null because its getters are called
     * directly.
     */
    public NonCameraDevice(com.dortedex.acc.sitesync.rest.autogen.model.NonCameraDevice nonCameraDevice) {
        this.serialNumber = nonCameraDevice.getSerialNumber();
        this.productAddress = nonCameraDevice.getProductAddress();
        this.httpPort = nonCameraDevice.getHttpPort();
        this.httpsPort = nonCameraDevice.getHttpsPort();
        this.type = nonCameraDevice.getType();
        this.name = nonCameraDevice.getName();
    }

    @Override
    public String getSerialNumber() {
        return serialNumber;
    }

    public String getProductAddress() {
        return productAddress;
    }

    public Integer getHttpPort() {
        return httpPort;
    }

    public Integer getHttpsPort() {
        return httpsPort;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public void setProductAddress(String productAddress) {
        this.productAddress = productAddress;
    }

    public void setHttpPort(Integer httpPort) {
        this.httpPort = httpPort;
    }

    /**
     * Fluent setter that returns this so calls can be chained, e.g.
     * device.serialNumber("A").name("B").
     */
    public NonCameraDevice serialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
        return this;
    }

    public NonCameraDevice name(String name) {
        this.name = name;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NonCameraDevice that = (NonCameraDevice) o;

        // Each comparison treats two nulls as equal and a null against a non-null value as
        // different.
        if (httpsPort != null ? !httpsPort.equals(that.httpsPort) : that.httpsPort != null) return false;
        if (type != null ? !type.equals(that.type) : that.type != null) return false;
        if (serialNumber != null ? !serialNumber.equals(that.serialNumber) : that.serialNumber != null) return false;
        if (productAddress != null ? !productAddress.equals(that.productAddress) : that.productAddress != null)
            return false;
        if (httpPort != null ? !httpPort.equals(that.httpPort) : that.httpPort != null) return false;
        return name != null ? name.equals(that.name) : that.name == null;

    }

    @Override
    public int hashCode() {
        // Folds the same six fields as equals with multiplier 31, so equal devices get equal
        // hashes; a device with all fields null hashes to 0, and changing any settable field
        // changes the hash.
        int result = httpsPort != null ? httpsPort.hashCode() : 0;
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (serialNumber != null ? serialNumber.hashCode() : 0);
        result = 31 * result + (productAddress != null ? productAddress.hashCode() : 0);
        result = 31 * result + (httpPort != null ? httpPort.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        return result;
    }
}
