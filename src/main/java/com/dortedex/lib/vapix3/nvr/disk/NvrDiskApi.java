package com.dortedex.lib.vapix3.nvr.disk;

/**
 * Class containing constants for endpoints and parameters used in the NvrDiskClient.
 */
final class NvrDiskApi {

    static final String LIST_CGI_PATH = "axis-cgi/nvr/disk/list.cgi";
    static final String INFORMATION_CGI_PATH = "axis-cgi/nvr/disk/getdiskinformation.cgi";
    /**
     * Sent with both disk requests to fix the response schema that this package's parsers read.
     */
    static final String PARAM_SCHEMA_VERSION = "schemaversion";
    static final String PARAM_VALUE_SCHEMA_VERSION_1 = "1";
    static final String PARAM_DISK_ID = "id";

    /**
     * Holds only constants and cannot be instantiated.
     */
    private NvrDiskApi() {
    }
}
