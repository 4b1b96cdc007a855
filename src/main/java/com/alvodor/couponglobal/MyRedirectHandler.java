package com.alvodor.couponglobal;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.protocol.HttpContext;

import java.net.URI;

/**
 * Follows redirects like the default handler and remembers where the last one pointed, so a caller
 * can read the final address of a tracking link after the request.
 */
public class MyRedirectHandler extends DefaultRedirectHandler {

    public URI lastRedirectedUri;

    @Override
    public URI getLocationURI(HttpResponse response, HttpContext context) throws ProtocolException {
        lastRedirectedUri = super.getLocationURI(response, context);
        return lastRedirectedUri;
    }
}
