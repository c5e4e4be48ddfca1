package ru.talneren.superdom.data.http.model.response.item;

/**
 * A document of a service, as the server sends it.
 */
public class FileItem {

	private String url;
	private String name;

	public String getUrl() {
		return url;
	}

	public String getName() {
		return name;
	}
}
