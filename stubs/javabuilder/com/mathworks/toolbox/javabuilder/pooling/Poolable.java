/*
 * Stand-in for MATLAB's Java runtime library, which can't be had here: see README.md.
 */
package com.mathworks.toolbox.javabuilder.pooling;

/** A component type that a caller's RMI server can serve. */
public interface Poolable extends java.rmi.Remote
{
}
