package torbetec;

import com.mathworks.toolbox.javabuilder.pooling.Poolable;

import java.rmi.RemoteException;

/**
 * This is the remote, poolable form of the match call. It exposes only the nargout-plus-varargs
 * call and dispose(), not the List or array overloads. Both methods declare RemoteException, so
 * callers must handle failures in the call itself and in communication with the server.
 */
public interface MatchRemote extends Poolable
{
    /**
     * Provides the standard interface for calling the match M-function with 3 input arguments. 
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
     * @return Array of length "nargout" containing the function outputs. Outputs are returned as
     * subclasses of the <code>com.mathworks.toolbox.javabuilder.MWArray</code> class. Each output 
     * array should be freed by calling its <code>dispose()</code> method.
     *
     * @throws java.rmi.RemoteException An error has occurred during the function call or
     * in communication with the server.
     */
    public Object[] match(int nargout, Object... rhs) throws RemoteException;
    
    /**
     * Frees native resources associated with the remote server object
     * @throws java.rmi.RemoteException An error has occurred during the function call or
     * in communication with the server.
     */
    public void dispose() throws RemoteException;
}
