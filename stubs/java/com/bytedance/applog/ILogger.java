// Stand-in for the ad-attribution SDK's logger interface (SDK not available).
package com.bytedance.applog;

public interface ILogger {
    void log(String msg, Throwable throwable);
}
