package com.renrirel.milokit.utils;

import com.renrirel.milo.network.ServerProtocol;

/**
 * URLs of the (v1) store and upload server. The host setting (ServerProtocol.SERVER_SETTING), when
 * set, stands for its host.
 */
public class MLRequestURL
{
	private static final String HOST = "https://app.photoapp.example";

	public static String getHost()
	{
		// Read on every call, so setting the property later redirects the URLs built after that.
		// An empty value counts as unset.
		String server = System.getProperty(ServerProtocol.SERVER_SETTING);
		return server == null || server.isEmpty() ? HOST : server;
	}

	/**
	 * A JSON array of the store's packages.
	 */
	public static String getStoreListURL()
	{
		return getHost() + "/api/store/list.php";
	}

	public static String getStoreThumbURL(String packageName)
	{
		// The package name goes in as given, and the URL keeps its trailing slash.
		return getHost() + "/api/store/thumb/" + packageName + "/";
	}

	public static String getStoreArchiveFileURL(String packageName)
	{
		return getHost() + "/api/store/archive/" + packageName + "/";
	}
}
