/*
 * Callback pair for a request: the typed response on success, a VolleyError on failure.
 */
package com.netease.camera.global.interfaces;

import com.android.volley.VolleyError;

public interface CommonResponseListener<T> {

	void onSuccessListener(T response);

	void onFailedListener(VolleyError error);
}
