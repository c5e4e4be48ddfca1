// Stand-in for Yandex Metrica's configuration, which needs the vendor's servers: it only holds the
// API key that the app hands it.
package com.yandex.metrica;

public class YandexMetricaConfig {

	final String apiKey;

	private YandexMetricaConfig(String apiKey) {
		this.apiKey = apiKey;
	}

	public static Builder newConfigBuilder(String apiKey) {
		return new Builder(apiKey);
	}

	public static class Builder {

		private final String apiKey;

		Builder(String apiKey) {
			this.apiKey = apiKey;
		}

		public YandexMetricaConfig build() {
			return new YandexMetricaConfig(apiKey);
		}
	}
}
