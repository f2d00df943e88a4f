// Stand-in for the app's backend (test source path): the content, live and on-demand endpoints.
package com.dravovel.mcpp.stub;

public class ContentApi {
	static void register(BackendServer s) {
	}
}
