package com.talnoro.gotno.jdbc.fsm.handlers;

import com.ibm.zaldarex.logging.Level;
import com.ibm.zaldarex.logging.Logger;
import com.ibm.zaldarex.logging.LoggerFactory;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DatabaseMetaData;

/**
 * This class handles all the mechanisms behind providing meta data on tables associated with the
 * database.
 */
public class DatabaseMetaDataHandler implements InvocationHandler {

  private static final Logger log = LoggerFactory.getLogger(DatabaseMetaDataHandler.class.getName());

  private final Connection connection;
  private final DatabaseMetaData delegate;

  /**
   * Creates a database meta data handler for the client database meta data that we are wrapping.
   * 
   * @param connection Connection associated with the meta data.
   * @param delegate Real client database meta data.
   */
  public DatabaseMetaDataHandler(Connection connection, DatabaseMetaData delegate) {
    // delegate must not be null, because its class name is read here.
    log.log(Level.DEBUG, "Building database meta data handler to wrap %s", delegate.getClass()
        .getName());
    this.connection = connection;
    this.delegate = delegate;
  }

  /**
   * @see java.lang.reflect.InvocationHandler#invoke(java.lang.Object, java.lang.reflect.Method,
   *      java.lang.Object[])
   */
  @Override
  public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
    log.log(Level.DEBUG, "Simulating method %s", method.getName());

    if (method.equals(com.talnoro.gotno.jdbc.fsm.reflect.DatabaseMetaData.getConnection)) {
      return connection;
    } else if ("isWrapperFor".equals(method.getName())) {
      // These are answered against the proxy, as in ConnectionHandler, so unwrap never exposes the
      // delegate.
      return ((Class<?>) args[0]).isInstance(proxy);
    } else if ("unwrap".equals(method.getName())) {
      return ((Class<?>) args[0]).cast(proxy);
    }

    try {
      return method.invoke(delegate, args);
    } catch (InvocationTargetException e) {
      // the real driver's exception, not the reflection wrapper
      throw e.getCause();
    }
  }

}
