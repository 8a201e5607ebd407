/*
 * Volley request queue that adds re-authentication handling. newRequestQueue builds and starts a
 * queue with a disk cache and, by default, a QliveHurlStack. add stamps each FastJsonRequest with
 * its start time and holds back those needing an openId while AfreshAuthManager is
 * re-authenticating. Private helpers build a TLS socket factory that trusts one certificate read
 * from a raw resource.
 */
package com.netease.camera.global.http.volley;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.ResponseDelivery;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpStack;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class CustomRequestQueue extends RequestQueue {

    /**
     * The constructors only forward to RequestQueue; newRequestQueue uses the two-argument one.
     */
    public CustomRequestQueue(Cache cache, Network network) {
        super(cache, network);
    }

    public CustomRequestQueue(Cache cache, Network network, int threadPoolSize) {
        super(cache, network, threadPoolSize);
    }

    public CustomRequestQueue(Cache cache, Network network, int threadPoolSize, ResponseDelivery delivery) {
        super(cache, network, threadPoolSize, delivery);
    }

    /**
     * Default on-disk cache directory.
     */
    private static final String DEFAULT_CACHE_DIR = "volley";


    /**
     * Creates a default instance of the worker pool and calls {@link CustomRequestQueue#start()} on it.
     *
     * @param context A {@link Context} to use for creating the cache dir.
     * @param stack   An {@link HttpStack} to use for the network, or null for default.
     * @param diskCacheLimit An int to use for the disk LRU, or -1 for default.
     * @return A started {@link CustomRequestQueue} instance.
     */
    public static CustomRequestQueue newRequestQueue(Context context, HttpStack stack, int diskCacheLimit) {
        // Cache lives in a "volley" folder under the app's cache directory.
        File cacheDir = new File(context.getCacheDir(), DEFAULT_CACHE_DIR);

        String userAgent = "volley/0";

        try {
            String packageName = context.getPackageName();
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            userAgent = packageName + "/" + info.versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        // A null stack falls back to QliveHurlStack.
        if (stack == null) {
            stack = new QliveHurlStack();
        }

        Network network = new BasicNetwork(stack);
        CustomRequestQueue queue;
        // -1 or lower uses DiskBasedCache's default size; 0 and up is taken as the byte limit, so
        // 0 gives a zero-byte cache.
        if (diskCacheLimit > -1) {
            queue = new CustomRequestQueue(new DiskBasedCache(cacheDir, diskCacheLimit), network);
        } else {
            queue = new CustomRequestQueue(new DiskBasedCache(cacheDir), network);
        }
        // Started before returning, so dispatchers are already running when requests arrive.
        queue.start();
        return queue;
    }

    @Override
    public <T> Request<T> add(Request<T> request) {
        // Every FastJsonRequest is restamped here, resends included; AfreshAuthManager compares
        // this time with the auth start time.
        if (request instanceof FastJsonRequest) {
            ((FastJsonRequest) request).setStartTime(System.currentTimeMillis());
            // Requests that don't need an openId pass through even during re-authentication.
            if (AfreshAuthManager.getInstance().isAfreshing()) {
                if (((FastJsonRequest) request).getNeedOpenId()) {
                    AfreshAuthManager.getInstance().addRequestDirectly((FastJsonRequest) request);
                    // A parked request returns null instead of the request, and it is sent later
                    // by AfreshAuthManager.
                    return null;
                }
            }
        }
        return super.add(request);
    }

    /**
     * Chain: read certificate, put it in a key store, init trust managers from it, then init a TLS
     * context. Each step prints its exceptions and continues with what was built.
     */
    private static SSLSocketFactory buildSSLSocketFactory(Context context, int raw) {
        KeyStore localKeyStore = null;

        try {
            localKeyStore = CustomRequestQueue.buildKeyStore(context, raw);
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


        TrustManagerFactory localTrustManagerFactory = null;
        try {
            localTrustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            localTrustManagerFactory.init(localKeyStore);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        }

        SSLContext mSSLContext = null;
        try {
            mSSLContext = SSLContext.getInstance("TLS");
            mSSLContext.init(null, localTrustManagerFactory.getTrustManagers(), null);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        return mSSLContext.getSocketFactory();
    }

    private static KeyStore buildKeyStore(Context context, int raw) throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        KeyStore localKeyStore = KeyStore.getInstance(KeyStore.getDefaultType());

        // load(null, null) creates an empty store, which must exist before entries can be set.
        localKeyStore.load(null, null);
        localKeyStore.setCertificateEntry("ca", readCert(context, raw));

        return localKeyStore;
    }

    /**
     * Parses one X.509 certificate from the raw resource, returning null if parsing fails; the
     * stream is closed in finally either way.
     */
    private static Certificate readCert(Context context, int raw) {
        Certificate localCertificate = null;

        InputStream input = context.getResources().openRawResource(raw);
        try {
            localCertificate = CertificateFactory.getInstance("X.509").generateCertificate(input);
        } catch (CertificateException localCertificateException) {
            localCertificateException.printStackTrace();
        } finally {
            try {
                input.close();
            } catch (IOException localIOException) {
                localIOException.printStackTrace();
            }
        }
        return localCertificate;
    }
}
