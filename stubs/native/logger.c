/* Stand-in for the analytics library's native part (liblogger.so): AppActivity loads it; nothing in it is called. */
