// Stand-in for the app's server, which can't be had: one business service (a requestid).
package com.allevex.stub;

import org.json.JSONObject;

/** Answers one requestid. The returned inner JSON gets responseid, time and md5 added, then is encrypted for the device. */
public interface Service {
    JSONObject handle(Request request) throws Exception;
}
