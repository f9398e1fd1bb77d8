package com.dortedex.lib.vapix3.certificates;

/**
 * Namespace for Vapix3 request and response constants related to the param CGI.
 */
final class VapixParamApi {
    /**
     * The param CGI relative URL.
     */
    static final String PARAMETER_CGI_PATH = "axis-cgi/admin/param.cgi";

    /*
        Request argument names.
    */
    static final String ARGUMENT_ACTION = "action";
    static final String ARGUMENT_GROUP = "group";
    static final String ARGUMENT_RESPONSE_FORMAT = "responseformat";

    /*
        Request argument values.
     */
    static final String ACTION_LIST = "list";
    static final String RESPONSE_FORMAT_RFC = "rfc";

    /**
     * Holds constants only. The private constructor keeps the class from being instantiated.
     */
    private VapixParamApi() {}
}
