package torbetec;

import com.mathworks.toolbox.javabuilder.Disposable;
import com.mathworks.toolbox.javabuilder.MWComponentOptions;
import com.mathworks.toolbox.javabuilder.MWCtfDirectorySource;
import com.mathworks.toolbox.javabuilder.MWCtfExtractLocation;
import com.mathworks.toolbox.javabuilder.MWException;
import com.mathworks.toolbox.javabuilder.internal.MWComponentInstance;
import com.mathworks.toolbox.javabuilder.internal.MWFunctionSignature;
import com.mathworks.toolbox.javabuilder.internal.MWMCR;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Each instance owns one MWMCR, held in fMCR, from TorbetecMCRFactory. dispose() frees it.
 */
public class Match extends MWComponentInstance<Match>
{
    /**
     * These are the instances not yet disposed, kept so disposeAllInstances() can reach them.
     * HashSet is not thread-safe, so every access locks Match.class.
     */
    private static final Set<Disposable> sInstances = new HashSet<>();

    /**
     * The match call takes at most 3 inputs and returns at most 1 output, with no varargin or
     * varargout.
     */
    private static final MWFunctionSignature sMatchSignature =
        new MWFunctionSignature(/* max outputs = */ 1,
                                /* has varargout = */ false,
                                /* function name = */ "match",
                                /* max inputs = */ 3,
                                /* takes varargin = */ false);

    /**
     * Internal constructor.  Creates a new Match instance 
     * based on a pre-configured MWMCR instance.
     *
     * @param mcr A pre-configured MWMCR instance.
     * @throws MWException An error has occurred during the function call.
     */
    private Match(MWMCR mcr) throws MWException
    {
        // Registration comes after super(mcr), so an instance whose base constructor throws is
        // never added to sInstances.
        super(mcr);
        // add this to sInstances
        synchronized(Match.class) { sInstances.add(this); }
    }

    /**
     * Constructs a new instance of the Match class.
     * @throws MWException An error has occurred during the function call.
     */
    public Match() throws MWException
    {
        this(TorbetecMCRFactory.newInstance());
    }


    private static MWComponentOptions getPathToComponentOptions(String path)
    {
        // The one path serves both as the CTF extract location and as the directory the CTF is
        // read from.
        return new MWComponentOptions(
                                        new MWCtfExtractLocation(
                                            path),
                                        new MWCtfDirectorySource(
                                            path));
    }
    
    /**
     * Constructs a new instance of the Match class from the component at the given path.
     * The <code>com.mathworks.toolbox.javabuilder.MWComponentOptions</code> class provides an API to set the
     * path to the component.
     * @param pathToComponent is the path to the component.
     * @throws MWException An error has occurred during the function call.
     */
    public Match(String pathToComponent) throws MWException
    {
        this(TorbetecMCRFactory.newInstance(
            getPathToComponentOptions(pathToComponent)));
    }
    
    /**
     * Constructs a new instance of the Match class. Use this constructor 
     * to specify the options required to instantiate this component.  The 
     * options will be specific to the instance of this component being created.
     * @param componentOptions Options specific to the component.
     * @throws MWException An error has occurred during the function call.
     */
    public Match(MWComponentOptions componentOptions) throws MWException
    {
        this(TorbetecMCRFactory.newInstance(componentOptions));
    }

    /** Frees native resources associated with this object */
    public void dispose()
    {
        try {
            // The finally block unregisters the instance even when the base dispose throws, so
            // disposeAllInstances() never visits it again.
            super.dispose();
        } finally {
            synchronized(Match.class) { sInstances.remove(this); }
        }
    }

    /**
     * Invoke an application deployed to run once included with this
     * component in a new JVM. 
     */
    public static void main(String[] args)
    {
        try {
            MWMCR mcr = TorbetecMCRFactory.newInstance();
            // This MCR is separate from any Match instance and is never tracked in sInstances.
            mcr.runMain(sMatchSignature, args);
            mcr.dispose();
        } catch (Throwable t) {
            // Any Throwable, errors included, is printed and swallowed, so main itself never
            // throws.
            t.printStackTrace();
        }
    }
        

    /**
     * Calls the appropriate <i>dispose()</i> method on all unfreed <code>torbetec.Match</code>
     * classes.
     */
    public static void disposeAllInstances()
    {
        // Match.class is held across every dispose(), and each dispose() takes it again, which
        // Java's reentrant monitors allow. If one dispose() throws, the loop stops and later
        // instances stay registered.
        synchronized(Match.class) {
            // iterate over a copy, since dispose() removes the instance from sInstances
            for (Disposable i : new ArrayList<>(sInstances)) { i.dispose(); }
            // After a full loop the set is already empty, because each dispose() removed its own
            // entry.
            sInstances.clear();
        }
    }

    /**
     * Provides the standard interface for calling the <code>match</code> M-function 
     * with 3 input arguments. 
     * 
     * Input arguments to standard interface methods may be passed as <code>'com.mathworks.toolbox.javabuilder.MWArray'</code>
     * instances or as data that can be converted to <code>'MWArray'</code> instances with the
     * <code>MWArrayFactory.createArray</code> method.
     *
     *
     * This method allows you to specify <param>nargout</param>, which 
     * indicates the number of MATLAB &#174; output arguments you want returned.
     *
     * @param nargout Number of outputs to return.
     * @param rhs The inputs to the M function.
     *
     * @return Array of length "nargout" containing the function outputs. 
     * Outputs are returned as subclasses of the <code>com.mathworks.toolbox.javabuilder.MWArray</code> 
     * class. Each output array should be freed by calling its <code>dispose()</code> method.
     *
     * @throws MWException An error has occurred during the function call.
     */
    public Object[] match(int nargout, Object... rhs) throws MWException
    {
        // nargout sets the output count. Zero gives an empty result, and a negative value throws
        // NegativeArraySizeException before any call.
        Object[] lhs = new Object[nargout];
        // Arrays.asList is a fixed-size view backed by lhs, so outputs written into the list land
        // in the returned array. Only this overload passes rhs through getRhsCompat.
        fMCR.invoke(Arrays.asList(lhs), 
                    MWMCR.getRhsCompat(rhs, sMatchSignature), 
                    sMatchSignature);
        return lhs;
    }


    /**
     * Provides the standard interface for calling the <code>match</code> M-function 
     * with 3 input arguments. 
     * Input arguments to standard interface methods may be passed as <code>'com.mathworks.toolbox.javabuilder.MWArray'</code>
     * instances or as data that can be converted to <code>'MWArray'</code> instances with the
     * <code>MWArrayFactory.createArray</code> method.
     *
     * @param lhs Array in which to place the function's outputs. The number of elements in the array determines
     * the number of output arguments returned. The length of this array can be zero if the M-function returns
     * no outputs.
     * @param rhs The inputs to the M function.
     *
     * @throws MWException An error has occurred during the function call.
     */
    public void match(List lhs, List rhs) throws MWException
    {
        // Both lists are handed over as given, without the getRhsCompat step.
        fMCR.invoke(lhs, rhs, sMatchSignature);
    }
    
    /**
     * Provides the standard interface for calling the <code>match</code> M-function 
     * with 3 input arguments. 
     * Input arguments to standard interface methods may be passed as sub-classes of 
     * <code>com.mathworks.toolbox.javabuilder.MWArray</code> instances, as primitive types, or as data that can be converted to 
     * <code>MWArray</code> instances using the 
     * <code>com.mathworks.toolbox.javabuilder.MWArrayFactory.createArray</code> method.
     *
     * @param lhs Array in which to place the function's outputs. The number of elements in the array determines
     * the number of output arguments returned. The length of this array can be zero if the M-function returns
     * no outputs.
     * @param rhs The inputs to the M function.
     *
     * @throws MWException An error has occurred during the function call.
     */
    public void match(Object[] lhs, Object[] rhs) throws MWException
    {
        // Outputs reach the caller's lhs array through the backed view. rhs skips getRhsCompat.
        fMCR.invoke(Arrays.asList(lhs), 
                    Arrays.asList(rhs), 
                    sMatchSignature);
    }

}
