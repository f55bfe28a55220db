package com.zaldarex.jdbc.proxy;

import com.ibm.zaldarex.logging.Level;
import com.ibm.zaldarex.logging.Logger;
import com.ibm.zaldarex.logging.LoggerFactory;

/**
 * Factory for creating strategies
 */
public class ProxyStrategyFactory {
    private static final Logger log = LoggerFactory.getLogger(ProxyStrategy.class.getName());
	private static ProxyStrategy theStrategy;

	/**
	 * Get the current strategy used to create proxies
	 *
	 * @return a ProxyStrategy instance
	 */
	public static synchronized ProxyStrategy getStrategy(){
		// Class name comes from the com.zaldarex.jdbc.strategy system property, defaulting to
		// FixedProxyStrategy; it needs a public no-arg constructor.
		if (theStrategy == null){
			try {
				theStrategy = (ProxyStrategy) Class.forName(
						System.getProperty("com.zaldarex.jdbc.strategy", "com.zaldarex.jdbc.proxy.FixedProxyStrategy")).newInstance();
			} catch (Exception e) {
			    // Returns null and retries on the next call.
			    log.log(Level.ERROR, e, "Failed to load proxy strategy");
			}
		}
		return theStrategy;
	}
	
	/**
	 * Change the strategy used to create proxies
	 *
	 * @param strategy the desired strategy to use
	 */
	public static synchronized void setStrategy(ProxyStrategy strategy) {
		// Null makes the next getStrategy reload from the property.
		theStrategy = strategy;
	}
}
