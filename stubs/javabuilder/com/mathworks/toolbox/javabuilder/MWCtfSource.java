/*
 * Stand-in for MATLAB's Java runtime library, which can't be had here: see README.md.
 */
package com.mathworks.toolbox.javabuilder;

import java.io.InputStream;

/** Where a component's CTF, the zip of its M-files, is read from. */
public interface MWCtfSource
{
    /** Opens componentName.ctf, or throws an MWException that says where it looked. */
    InputStream open(String componentName) throws MWException;
}
