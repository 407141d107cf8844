// Stand-in for okhttputils (com.zhy.http.okhttp.callback.StringCallback), which no registry serves.
package com.zhy.http.okhttp.callback;

import okhttp3.Response;

/**
 * Hands the answer's body over as text.
 */
public abstract class StringCallback extends Callback<String> {

    @Override
    public String parseNetworkResponse(Response response, int id) throws Exception {
        return response.body().string();
    }
}
