package com.pridalio.android.http;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.util.Validate;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * {@inheritDoc}
 */
public class DefaultHttpRequest implements HttpRequest {

    @NonNull
    private URL url;

    @NonNull
    private String method;

    private int readTimeout;
    private int connectTimeout;

    /**
     * Stays null when addHeader was never called, so callers must handle null rather than expect
     * an empty map.
     */
    @Nullable
    private Map<String, String> headers;

    @Nullable
    private String body;

    /**
     * Copies the builder's fields as they are, and the headers map is shared rather than copied.
     * Calling addHeader on the same builder after build() changes this request's headers too.
     */
    private DefaultHttpRequest(@NonNull Builder builder) {
        this.url = builder.url;
        this.method = builder.method;
        this.readTimeout = builder.readTimeout;
        this.connectTimeout = builder.connectTimeout;
        this.headers = builder.headers;
        this.body = builder.body;
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public URL getUrl() {
        return url;
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public String getMethod() {
        return method;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getReadTimeout() {
        return readTimeout;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getConnectTimeout() {
        return connectTimeout;
    }

    /**
     * {@inheritDoc}
     */
    @Nullable
    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * {@inheritDoc}
     */
    @Nullable
    @Override
    public String getBody() {
        return body;
    }

    /**
     * Creates a builder for this class.
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Builder to construct {@link DefaultHttpRequest} instances.
     */
    public static class Builder {

        /**
         * Has no default, and build() rejects a request whose url was never set.
         */
        private URL url;
        private String method;

        // Default timeout: 5 seconds.
        private int readTimeout = 5000;

        // Default timeout: 5 seconds.
        private int connectTimeout = 5000;

        private Map<String, String> headers;
        private String body;

        private Builder() {
        }

        /**
         * Sets endpoint URL.
         *
         * @param url URL to send HTTP requests.
         * @return {@link Builder} instance of Builder.
         */
        @NonNull
        public Builder setUrl(@NonNull URL url) {
            this.url = url;
            return this;
        }

        /**
         * Sets endpoint URL.
         *
         * @param url URL to send HTTP requests.
         * @return {@link Builder} instance of Builder.
         * @throws MalformedURLException if the {@code url} is null, or
         *                               if the parsed URL protocol is not
         *                               recognized.
         */
        @SuppressWarnings({"WeakerAccess", "unused", "RedundantSuppression"})
        @NonNull
        public Builder setUrl(@NonNull String url) throws MalformedURLException {
            // If the URL constructor throws, the assignment is skipped and any url set earlier is
            // kept.
            this.url = new URL(url);
            return this;
        }

        /**
         * Sets the request method to be used in this connection.
         *
         * @param method The method to be used.
         * @return {@link Builder} instance of Builder.
         */
        @NonNull
        public Builder setMethod(@NonNull String method) {
            this.method = method;
            return this;
        }

        /**
         * Sets read timeout to a specified timeout, in milliseconds.
         *
         * @param timeoutInMillis the timeout value to be used,
         *                        in milliseconds.
         * @return {@link Builder} instance of Builder.
         */
        @SuppressWarnings({"WeakerAccess", "unused", "RedundantSuppression"})
        @NonNull
        public Builder setReadTimeout(int timeoutInMillis) {
            // The value is not range-checked here or in build(), so zero or a negative value is
            // passed through as given.
            this.readTimeout = timeoutInMillis;
            return this;
        }

        /**
         * Sets connect timeout to a specified timeout, in milliseconds.
         *
         * @param timeoutInMillis the timeout value to be used,
         *                        in milliseconds.
         * @return {@link Builder} instance of Builder.
         */
        @SuppressWarnings({"WeakerAccess", "unused", "RedundantSuppression"})
        @NonNull
        public Builder setConnectTimeout(int timeoutInMillis) {
            this.connectTimeout = timeoutInMillis;
            return this;
        }

        /**
         * Adds a general header with the given name and value.
         *
         * @param key   The keyword by which the header is known.
         * @param value The header value.
         * @return {@link Builder} instance of Builder.
         */
        @NonNull
        public Builder addHeader(String key, String value) {
            // The map is created lazily so that a request built without headers reports null.
            if (headers == null) {
                headers = new HashMap<>();
            }

            // Header names are plain HashMap keys: a repeated name replaces the earlier value, and
            // names differing only in case are kept as separate entries.
            headers.put(key, value);
            return this;
        }

        /**
         * Sets the request body.
         *
         * @param body The body of the request.
         * @return {@link Builder} instance of Builder.
         */
        @NonNull
        public Builder setBody(String body) {
            this.body = body;
            return this;
        }

        /**
         * Builds a new {@link DefaultHttpRequest} instance.
         *
         * @return A new {@link DefaultHttpRequest} instance.
         */
        @NonNull
        public DefaultHttpRequest build() {
            // Only url and method are checked. An empty method string is rejected as well as null.
            Validate.notNull(url, "Url cannot be null.");
            Validate.notNullOrEmpty(method, "Method cannot be null or empty.");

            return new DefaultHttpRequest(this);
        }
    }
}
