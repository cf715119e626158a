package com.garrovo.my2c2psdk.connections;

import android.net.Uri;

import b.ab;
import b.ac;
import b.e_2;
import b.w;
import b.z;

import com.c.a.j;
import com.squareup.picasso.NetworkPolicy;

import java.io.IOException;

public final class PicassoDownloader implements j {

	private final b.c_2 cache;
	private final e_2.a_2 client;

	public PicassoDownloader(w client) {
		this.client = client;
		cache = client.a();
	}

	@Override
	public j.a_2 load(Uri uri, int networkPolicy) throws IOException {
		b.d_2 cacheControl = null;
		// A policy of 0 adds no cache control, so the request uses the client's defaults.
		if (networkPolicy != 0) {
			if (NetworkPolicy.isOfflineOnly(networkPolicy)) {
				// Offline-only uses the preset b.d_2.b_4 in place of a built one.
				cacheControl = b.d_2.b_4;
			} else {
				b.d_2.a_2 builder = new b.d_2.a_2();
				// Each disk-cache restriction in the policy adds its own setting to the builder;
				// reads map to a() and writes to b().
				if (!NetworkPolicy.shouldReadFromDiskCache(networkPolicy)) {
					builder.a();
				}
				if (!NetworkPolicy.shouldWriteToDiskCache(networkPolicy)) {
					builder.b();
				}
				cacheControl = builder.c();
			}
		}

		z.a_2 builder = new z.a_2().a(uri.toString());
		if (cacheControl != null) {
			builder.a(cacheControl);
		}

		ab response = client.a(builder.a()).b();
		int responseCode = response.a();
		// Any code of 300 or above, redirects included, closes the body before throwing, since the
		// caller never receives it.
		if (responseCode >= 300) {
			response.d().close();
			throw new j.b_2(responseCode + " " + response.c(), networkPolicy, responseCode);
		}

		// fromCache is derived only from whether response.f() is non-null.
		boolean fromCache = response.f() != null;
		ac responseBody = response.d();

		return new j.a_2(responseBody.byteStream(), fromCache, responseBody.contentLength());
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
