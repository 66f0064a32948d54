/*
 * Stand-in for MATLAB's Java runtime library, which can't be had here: see README.md.
 */
package com.mathworks.toolbox.javabuilder;

/** An error of the runtime or of the M-code that it runs. */
public class MWException extends Exception
{
    public MWException(String message)
    {
        super(message);
    }
}
