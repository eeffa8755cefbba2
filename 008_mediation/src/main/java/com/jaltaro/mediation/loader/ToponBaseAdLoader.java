/*
 * Common base for TopOn loaders that use the network-unified loading path. It sets the network id
 * to "topon", a one-hour running timeout and the no-network-load flag. The flag is read from the
 * cloud JSON config.
 */
package com.jaltaro.mediation.loader;

import android.text.TextUtils;

import com.ushareit.ads.ContextUtils;
import com.ushareit.ads.base.AdContext;
import com.ushareit.ads.config.base.CloudConfigEx;
import com.ushareit.ads.loader.NetworkUnifiedBaseAdLoader;
import com.ushareit.ads.logger.LoggerEx;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public abstract class ToponBaseAdLoader extends NetworkUnifiedBaseAdLoader {
	public ToponBaseAdLoader(AdContext adContext) {
		super(adContext);
		ID_NETWORK_UNIFIED = "topon";
		mSupportNoNetLoad = isNoNetLoadEnabled();
		LoggerEx.d("AD.Loader.ToponBase", getClass().getSimpleName() + "$mSupportNoNetLoad = " + mSupportNoNetLoad);
		mRunningTimeout = TimeUnit.HOURS.toMillis(1);
	}

	/**
	 * Package-private so ToponBannerAdLoader can use it too. Empty config, a missing key or bad
	 * JSON all give true; only {"no_net_load_topon":false} gives false.
	 */
	static boolean isNoNetLoadEnabled() {
		boolean result = true;

		String config = CloudConfigEx.getStringConfig(ContextUtils.getAplContext(), "ad_loader_config");
		if (TextUtils.isEmpty(config)) {
			return result;
		}
		try {
			JSONObject json = new JSONObject(config);
			result = json.optBoolean("no_net_load_topon", true);
		} catch (Exception e) {
			// malformed config: keep the default
		}
		return result;
	}
}
