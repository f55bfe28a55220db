package com.zaldarex.vie.comms.proxy.util;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Exception containing zero or more <code>Throwable</code>s.
 */
public class FlushRuleBaseControllerException
    extends Exception
{
    private static final long serialVersionUID = 1L;
    
    protected final Collection<Throwable> exceptions;
    
    /**
     * Takes the collection as given; the factories pass a fresh list so the caller's collection is
     * not shared.
     */
    private FlushRuleBaseControllerException(Collection<Throwable> exceptions) {
        this.exceptions = exceptions;
    }
    
    /**
     * Creates a new <code>FlushRuleBaseControllerException</code> instance.
     * @param throwables List of <code>Throwable</code>s that caused the
     *                   exception to be thrown.  Cannot be null.
     * @return An exception containing the <code>Throwable</code>s
     */
    public static FlushRuleBaseControllerException fromThrowables(Collection<Throwable> throwables) {
        // Copies the input so later changes to the caller's collection do not alter this
        // exception.
        return new FlushRuleBaseControllerException(new ArrayList<Throwable>(throwables));
    }
    
    /**
     * Flattens nested exceptions one level: each exception's contained Throwables are added, not
     * the exceptions themselves. An empty input gives an exception with no contained Throwables.
     */
    public static FlushRuleBaseControllerException fromFlushRuleBaseControllerExceptions(Collection<FlushRuleBaseControllerException> collection) {
        ArrayList<Throwable> throwables = new ArrayList<Throwable>(collection.size());
        for(FlushRuleBaseControllerException ex : collection) {
            throwables.addAll(ex.getExceptions());
        }
        return new FlushRuleBaseControllerException(throwables);
    }

    /**
     * The exceptions.
     * @return List of <code>Throwable</code>s; never null; may be empty
     */
    public Collection<Throwable> getExceptions() {
        return this.exceptions;
    }

    /**
     * Exception messages separated by ';'s.  Includes only exceptions
     * messages (not any type of stack backtrace).
     * @return Exception messages as a concatentated string.
     */
    @Override
    public String getMessage() {
        // Each message is followed by "; ", so two causes "a" and "b" give "a; b; " with a
        // trailing separator, and no causes give an empty string. A null message appends "null".
        StringBuilder sb = new StringBuilder();
        for(Throwable t : this.exceptions) {
            sb.append(t.getMessage());
            sb.append("; ");
        }
        return sb.toString();
    }
    
    /**
     * The enclosed cause exception.  Returns null if there cause exception 
     * wasn't for an enclosing exception.
     * @return The exception (or <code>null</code> at times)
     */
    @Override
    public Throwable getCause() {
        // A single contained Throwable is reported as the cause; with zero or several there is no
        // single cause, so the superclass value (null here, as no cause is set) is returned.
        if (this.exceptions.size() == 1) {
            return this.exceptions.iterator().next();
        } else {
            return super.getCause();
        }
    }
}
