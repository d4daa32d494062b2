// Stand-in for Google Play services' Wallet (Android Pay; not served by any registry): the API token, its
// options and the payments service. Android Pay can't be used here, so the ready check answers not ready.
package com.google.android.gms.wallet;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.BooleanResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class Wallet {
    public static final Api<WalletOptions> API = new Api<>();
    public static final Payments Payments = new Payments();

    private Wallet() {
    }

    public static final class Payments {
        private Payments() {
        }

        public PendingResult<BooleanResult> isReadyToPay(GoogleApiClient client) {
            return new PendingResult<>(new BooleanResult(new Status(0, null), false));
        }
    }

    public static final class WalletOptions {
        public final int environment;
        public final int theme;

        private WalletOptions(Builder builder) {
            environment = builder.environment;
            theme = builder.theme;
        }

        public static final class Builder {
            private int environment;
            private int theme;

            public Builder setEnvironment(int environment) {
                this.environment = environment;
                return this;
            }

            public Builder setTheme(int theme) {
                this.theme = theme;
                return this;
            }

            public WalletOptions build() {
                return new WalletOptions(this);
            }
        }
    }
}
