package com.dortedex.acc.sitesync.autogen;

import org.ksoap2.serialization.SoapObject;

/**
 * The GeneralError fault of the site service. Its message is the fault detail as read.
 */
public class SoapGeneralError extends Exception
{
    public SoapGeneralError(SoapObject soapObject, SoapExtendedSoapSerializationEnvelope soapEnvelope)
    {
        super(String.valueOf(soapObject));
    }
}
