package com.garrovo.my2c2psdk.connections;

import android.net.Uri;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import com.squareup.picasso.Downloader;
import com.squareup.picasso.NetworkPolicy;

import java.io.IOException;

public final class PicassoDownloader implements Downloader {

	private final okhttp3.Cache cache;
	private final Call.Factory client;

	public PicassoDownloader(OkHttpClient client) {
		this.client = client;
		cache = client.cache();
	}

	@Override
	public Downloader.Response load(Uri uri, int networkPolicy) throws IOException {
		okhttp3.CacheControl cacheControl = null;
		// A policy of 0 adds no cache control, so the request uses the client's defaults.
		if (networkPolicy != 0) {
			if (NetworkPolicy.isOfflineOnly(networkPolicy)) {
				// Offline-only uses the preset CacheControl.FORCE_CACHE in place of a built one.
				cacheControl = okhttp3.CacheControl.FORCE_CACHE;
			} else {
				okhttp3.CacheControl.Builder builder = new okhttp3.CacheControl.Builder();
				// Each disk-cache restriction in the policy adds its own setting to the builder;
				// reads map to noCache() and writes to noStore().
				if (!NetworkPolicy.shouldReadFromDiskCache(networkPolicy)) {
					builder.noCache();
				}
				if (!NetworkPolicy.shouldWriteToDiskCache(networkPolicy)) {
					builder.noStore();
				}
				cacheControl = builder.build();
			}
		}

		Request.Builder builder = new Request.Builder().url(uri.toString());
		if (cacheControl != null) {
			builder.cacheControl(cacheControl);
		}

		okhttp3.Response response = client.newCall(builder.build()).execute();
		int responseCode = response.code();
		// Any code of 300 or above, redirects included, closes the body before throwing, since the
		// caller never receives it.
		if (responseCode >= 300) {
			response.body().close();
			throw new Downloader.ResponseException(responseCode + " " + response.message(), networkPolicy, responseCode);
		}

		// fromCache is derived only from whether response.cacheResponse() is non-null.
		boolean fromCache = response.cacheResponse() != null;
		ResponseBody responseBody = response.body();

		return new Downloader.Response(responseBody.byteStream(), fromCache, responseBody.contentLength());
	}

	@Override
	public void shutdown() {
		// There may be no cache, and close failures are ignored during shutdown.
		if (cache != null) {
			try {
				cache.close();
			} catch (IOException ignored) {
			}
		}
	}
}
