/*
 * Stand-in for MATLAB's Java runtime library, which can't be had here: see README.md.
 */
package com.mathworks.toolbox.javabuilder.internal;

/**
 * Names an M-function. The counts are kept by the function itself: Octave refuses a call with
 * more inputs or outputs than it declares.
 */
public class MWFunctionSignature
{
    public final String name;

    public MWFunctionSignature(int maxOutputs, boolean hasVarargout, String name, int maxInputs,
                               boolean takesVarargin)
    {
        this.name = name;
    }
}
