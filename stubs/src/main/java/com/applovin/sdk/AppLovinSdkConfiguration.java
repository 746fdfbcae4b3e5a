// Stand-in for the AppLovin MAX SDK configuration (com.applovin.sdk.AppLovinSdkConfiguration): passed to
// the init callback, nothing read from it.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
