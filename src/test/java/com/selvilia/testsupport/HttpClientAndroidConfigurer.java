package com.selvilia.testsupport;

import org.robolectric.config.AndroidConfigurer;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptors;
import org.robolectric.internal.bytecode.ShadowProviders;

/**
 * android-all 15 carries 15 stray org.apache.http classes (conn.ssl.SSLSocketFactory, params.HttpParams, ...)
 * and Robolectric's sandbox prefers android-all's copy, which breaks httpclient 4.5
 * (NoSuchMethodError SSLSocketFactory.getSystemSocketFactory()). Leave org.apache.http to the normal
 * class path (httpclient/httpcore jars). Registered in META-INF/services/org.robolectric.config.AndroidConfigurer.
 */
public class HttpClientAndroidConfigurer extends AndroidConfigurer {
    public HttpClientAndroidConfigurer(ShadowProviders shadowProviders) {
        super(shadowProviders);
    }

    @Override
    public void configure(InstrumentationConfiguration.Builder builder, Interceptors interceptors) {
        super.configure(builder, interceptors);
        builder.doNotAcquirePackage("org.apache.http.");
    }
}
