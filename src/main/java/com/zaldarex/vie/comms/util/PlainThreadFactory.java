/*
 * Makes a new Thread for each task, with default settings.
 */
package com.zaldarex.vie.comms.util;

import java.util.concurrent.ThreadFactory;

public class PlainThreadFactory implements ThreadFactory {

	public Thread newThread(Runnable r) {
		return new Thread(r); 
	}

}
