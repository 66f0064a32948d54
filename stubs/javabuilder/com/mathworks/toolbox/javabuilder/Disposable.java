/*
 * Stand-in for MATLAB's Java runtime library, which can't be had here: see README.md.
 */
package com.mathworks.toolbox.javabuilder;

/** Something that holds a runtime until dispose() frees it. */
public interface Disposable
{
    void dispose();
}
