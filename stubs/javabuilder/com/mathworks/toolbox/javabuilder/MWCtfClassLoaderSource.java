/*
 * Stand-in for MATLAB's Java runtime library, which can't be had here: see README.md.
 */
package com.mathworks.toolbox.javabuilder;

import java.io.InputStream;

/** Reads the CTF as a resource beside a class. */
public class MWCtfClassLoaderSource implements MWCtfSource
{
    private final Class<?> fClass;

    public MWCtfClassLoaderSource(Class<?> beside)
    {
        fClass = beside;
    }

    public InputStream open(String componentName) throws MWException
    {
        InputStream in = fClass.getResourceAsStream(componentName + ".ctf");
        if (in == null) {
            throw new MWException("No resource " + componentName + ".ctf beside " + fClass.getName());
        }
        return in;
    }
}
