/*
 * Holds a provider type and an access token for a login through an external provider. Both values
 * are set in the constructor and can be changed later with chained setters. There is no
 * no-argument constructor, so both values must be supplied at creation, and the object becomes
 * JSON through the inherited toJson.
 */
package com.selbetia.passconnect.api.request;

import com.selbetia.passconnect.api.constants.PMTypes;

public final class ConsumerLoginExternalRequest extends BaseRequest {
    private PMTypes.ProviderType mProvider;
    private String mAccessToken;

    public ConsumerLoginExternalRequest(PMTypes.ProviderType provider, String accessToken) {
        super();

        mProvider = provider;
        mAccessToken = accessToken;
    }

    public PMTypes.ProviderType getProvider() {
        return mProvider;
    }

    public ConsumerLoginExternalRequest setProvider(PMTypes.ProviderType provider) {
        mProvider = provider;
        return this;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public ConsumerLoginExternalRequest setAccessToken(String accessToken) {
        mAccessToken = accessToken;
        return this;
    }
}
