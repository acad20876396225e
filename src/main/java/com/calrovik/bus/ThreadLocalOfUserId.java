package com.calrovik.bus;

/**
 * Holds username in every thread local variable
 */
class ThreadLocalOfUserId {

	/** Storage used to hold username in different client thread. */
	private static final ThreadLocal threadUserHolder = new ThreadLocal(); 

	/** Save username in request scope */
	static public void set(String username) {
		// Each thread sees only the username it set itself; get() returns null on a thread that
		// never called set().
		threadUserHolder.set(username);
	}

	/** Get username from request scope */
	static public String get() {
		return (String)threadUserHolder.get();
	}

	/** Remove username from request scope */
	static public void remove() {
		// This stores null rather than removing the entry, so get() returns null until set() is
		// called again.
		threadUserHolder.set(null);
	}

}
