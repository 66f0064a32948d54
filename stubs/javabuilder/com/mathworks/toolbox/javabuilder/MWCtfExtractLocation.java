/*
 * Stand-in for MATLAB's Java runtime library, which can't be had here: see README.md.
 */
package com.mathworks.toolbox.javabuilder;

import java.io.File;

/** The folder that a component's CTF is unpacked into. */
public class MWCtfExtractLocation
{
    /** A cache folder under java.io.tmpdir. */
    public static final MWCtfExtractLocation EXTRACT_TO_CACHE =
        new MWCtfExtractLocation(new File(System.getProperty("java.io.tmpdir"), "mcrCache").getPath());

    private final File fFolder;

    public MWCtfExtractLocation(String folder)
    {
        fFolder = new File(folder);
    }

    public File getFolder()
    {
        return fFolder;
    }
}
