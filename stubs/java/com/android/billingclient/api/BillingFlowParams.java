/* Stand-in for Google Play Billing (com.android.billingclient:billing), which can only talk to the Play Store app: only the members the app calls. */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Copies each product's details into one list as they are set; unlike Play Billing, build() here
 * accepts an empty list without throwing.
 */
public class BillingFlowParams {
    final List<ProductDetails> productDetails = new ArrayList<>();

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> list) {
            for (ProductDetailsParams p : list) {
                params.productDetails.add(p.details);
            }
            return this;
        }

        public BillingFlowParams build() {
            return params;
        }
    }

    public static class ProductDetailsParams {
        final ProductDetails details;

        ProductDetailsParams(ProductDetails details) {
            this.details = details;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static class Builder {
            private ProductDetails details;

            public Builder setProductDetails(ProductDetails details) {
                this.details = details;
                return this;
            }

            public ProductDetailsParams build() {
                return new ProductDetailsParams(details);
            }
        }
    }
}
