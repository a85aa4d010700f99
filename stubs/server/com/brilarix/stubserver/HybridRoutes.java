// Part of the stand-in for the app's server: the paths it serves, written from the app's callers.
package com.brilarix.stubserver;

class HybridRoutes {

	static void register(final StubServer s) {
	}
}
