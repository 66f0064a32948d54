/*
 * Builds MWMCR runtime instances for this component, passing its fixed name and id; callers either
 * supply their own options or get the class-level defaults, which extract to cache and read the
 * archive through this class's class loader.
 */
package torbetec;

import com.mathworks.toolbox.javabuilder.MWComponentOptions;
import com.mathworks.toolbox.javabuilder.MWCtfClassLoaderSource;
import com.mathworks.toolbox.javabuilder.MWCtfExtractLocation;
import com.mathworks.toolbox.javabuilder.MWException;
import com.mathworks.toolbox.javabuilder.internal.MWMCR;

public class TorbetecMCRFactory
{
    /** Component's uuid */
    private static final String sComponentId = "siftalgorith_C90D60F0DB89238A3B15BBEED037ED96";
    
    /** Component name */
    private static final String sComponentName = "torbetec";
   
    /** Pointer to default component options */
    private static final MWComponentOptions sDefaultComponentOptions = 
        new MWComponentOptions(
            MWCtfExtractLocation.EXTRACT_TO_CACHE, 
            new MWCtfClassLoaderSource(TorbetecMCRFactory.class)
        );
    
       
    /**
     * Private so the class is used only through its static newInstance methods.
     */
    private TorbetecMCRFactory()
    {
        // Never called.
    }
    
    public static MWMCR newInstance(MWComponentOptions componentOptions) throws MWException
    {
        // A null componentOptions throws NullPointerException here; when it lacks an archive
        // source, the default class-loader source is set on a new options object built from it,
        // not on the caller's.
        if (null == componentOptions.getCtfSource()) {
            componentOptions = new MWComponentOptions(componentOptions);
            componentOptions.setCtfSource(sDefaultComponentOptions.getCtfSource());
        }
        return MWMCR.newInstance(componentOptions, TorbetecMCRFactory.class, sComponentName, 
                                 sComponentId,
                                 new int[]{7,14,0}
        );
    }
    
    public static MWMCR newInstance() throws MWException
    {
        // Defaults are shared static options, reused by every call.
        return newInstance(sDefaultComponentOptions);
    }
}
