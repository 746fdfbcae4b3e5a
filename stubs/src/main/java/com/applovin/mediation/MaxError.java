// Stand-in for an AppLovin MAX error (com.applovin.mediation.MaxError): the code only.
package com.applovin.mediation;

public interface MaxError {
    int getCode();
}
