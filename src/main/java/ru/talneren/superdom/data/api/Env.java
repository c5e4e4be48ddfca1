/*
 * Host names and URL parts shared by API and MyApplication; API_URL is the host used when none has
 * been saved.
 */
package ru.talneren.superdom.data.api;

public interface Env {

	String API_URL = "customer-api.vendor.example";
	String API_URL_STAGE = "customer-api-stage.vendor.example";
	String API_AGREEMENT_URL = "https://" + API_URL + "/agreement?appName=";
	String API_ADVERTS_URL = "adverts/rules/placement?appName=";

	String API_UPLOAD_URL = "https://uploads.vendor.example";
	String API_SOCKET_URL = "https://websocket.vendor.example/socket.io/";
}
