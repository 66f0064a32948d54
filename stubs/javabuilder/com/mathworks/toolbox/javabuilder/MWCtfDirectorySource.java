/*
 * Stand-in for MATLAB's Java runtime library, which can't be had here: see README.md.
 */
package com.mathworks.toolbox.javabuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Reads the CTF from a folder. */
public class MWCtfDirectorySource implements MWCtfSource
{
    private final File fFolder;

    public MWCtfDirectorySource(String folder)
    {
        fFolder = new File(folder);
    }

    public InputStream open(String componentName) throws MWException
    {
        File ctf = new File(fFolder, componentName + ".ctf");
        try {
            return new FileInputStream(ctf);
        } catch (IOException e) {
            throw new MWException("No CTF at " + ctf.getAbsolutePath());
        }
    }
}
