// Stand-in for the ad-attribution SDK's OAID provider interface (SDK not available).
package com.kwai.monitor.log;

public interface OAIDProxy {
    String getOAID();
}
