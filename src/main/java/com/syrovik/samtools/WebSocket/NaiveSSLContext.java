package com.syrovik.samtools.WebSocket;

import com.syrovik.samtools.Misc.Utils;

import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Provides an {@link SSLContext}-like API that creates an SSL context
 * whose trust manager accepts a server certificate that the platform
 * trusts, or one signed by the maker key (the router's agent), within
 * its validity dates.
 */
public class NaiveSSLContext
{
    private NaiveSSLContext()
    {
        // Non-instantiable.
    }

    /**
     * Creates an {@link SSLContext} for the given protocol, initialised
     * with a trust manager that accepts the platform's and the maker's certificates.
     *
     * @see SSLContext#getInstance(String)
     */
    public static SSLContext getInstance(String protocol) throws NoSuchAlgorithmException
    {
        SSLContext context = SSLContext.getInstance(protocol);
        return init(context);
    }

    /**
     * Same as {@link #getInstance(String)} but with a Provider
     *
     * @see SSLContext#getInstance(String, Provider)
     */
    public static SSLContext getInstance(String protocol, Provider provider) throws NoSuchAlgorithmException
    {
        SSLContext context = SSLContext.getInstance(protocol, provider);
        return init(context);
    }

    /**
     * Same as {@link #getInstance(String)} but with a Provider name
     *
     * @see SSLContext#getInstance(String, String)
     */
    public static SSLContext getInstance(String protocol, String provider) throws NoSuchAlgorithmException, NoSuchProviderException
    {
        SSLContext context = SSLContext.getInstance(protocol, provider);
        return init(context);
    }

    /**
     * Return the initialised {@link SSLContext}.
     */
    private static SSLContext init(SSLContext context)
    {
        try
        {
            context.init(null, new TrustManager[]{new NaiveTrustManager()}, null);
        }
        catch (KeyManagementException e)
        {
            throw new RuntimeException("Failed to initialize an SSLContext.", e);
        }
        return context;
    }

    private static class NaiveTrustManager implements X509TrustManager
    {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType)
        {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
        {
            // the platform's trust first; else the agent's own certificate, signed by the maker key and in date
            try
            {
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init((KeyStore) null);
                ((X509TrustManager) tmf.getTrustManagers()[0]).checkServerTrusted(chain, authType);
            }
            catch (GeneralSecurityException untrusted)
            {
                try
                {
                    chain[0].checkValidity();
                    if (!Utils.verify(chain[0].getTBSCertificate(), chain[0].getSignature())) throw untrusted;
                }
                catch (GeneralSecurityException e)
                {
                    throw new CertificateException(e);
                }
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers()
        {
            return null;
        }
    }

}
