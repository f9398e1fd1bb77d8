/*
 * Turns disk CGI XML bodies into response objects using Simple XML. Each method reads a
 * DiskResponse root through a private holder class, returns the content of the nested success
 * element, and wraps any failure in InvalidServerResponseVapixException.
 */
package com.dortedex.lib.vapix3.nvr.disk;

import com.dortedex.lib.vapix3.InvalidServerResponseVapixException;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

class ResponseParser {
    static List<NvrListedDiskResponse> parseListResponse(final String response)
            throws InvalidServerResponseVapixException {
        // A fresh Persister per call keeps these static methods free of shared state.
        final Serializer serializer = new Persister();

        try {
            final NvrListDisksResponseXmlRoot root =
                    serializer.read(NvrListDisksResponseXmlRoot.class, response);
            return root.listDisksSuccess.disks;
        } catch (Exception e) {
            throw new InvalidServerResponseVapixException(e);
        }
    }

    static NvrDiskInformationResponse parseDiskInfoResponse(final String response)
            throws InvalidServerResponseVapixException {
        final Serializer serializer = new Persister();

        try {
            final NvrListDisksInfoResponseXmlRoot root =
                    serializer.read(NvrListDisksInfoResponseXmlRoot.class, response);
            return root.listDisksInfoSuccess;
        } catch (Exception e) {
            throw new InvalidServerResponseVapixException(e);
        }
    }

    /**
     * With strict = false, elements and attributes that have no mapping pass without error.
     */
    @Root(name = "DiskResponse", strict = false)
    private static final class NvrListDisksResponseXmlRoot {
        @Element(name = "ListDisksSuccess")
        public NvrListDisksResponseXmlRoot.ListDisksSuccessXmlRoot listDisksSuccess;

        @Root(name = "ListDisksSuccess", strict = false)
        private static final class ListDisksSuccessXmlRoot {
            /**
             * With inline = true, Disk elements are read directly inside ListDisksSuccess with no
             * wrapper element; required = false lets a list with no Disk entries parse.
             */
            @ElementList(entry = "Disk", inline = true, required = false)
            public List<NvrListedDiskResponse> disks = new ArrayList<>();
        }
    }

    @Root(name = "DiskResponse", strict = false)
    private static final class NvrListDisksInfoResponseXmlRoot {
        @Element(name = "GetDiskInformationSuccess")
        public NvrDiskInformationResponse listDisksInfoSuccess;

    }
}
