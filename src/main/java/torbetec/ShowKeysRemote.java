package torbetec;

import com.mathworks.toolbox.javabuilder.pooling.Poolable;

import java.rmi.RemoteException;

/**
 * This is the remote, poolable form of the showkeys call. It exposes only the varargs call and
 * dispose(), takes no nargout, and documents a result of length 0. Both methods declare
 * RemoteException.
 */
public interface ShowKeysRemote extends Poolable
{
    /**
     * Provides the standard interface for calling the showkeys M-function with 2 input arguments. 
     * 
     * Input arguments to standard interface methods may be passed as <code>'com.mathworks.toolbox.javabuilder.MWArray'</code>
     * instances or as data that can be converted to <code>'MWArray'</code> instances with the
     * <code>MWArrayFactory.createArray</code> method.
     *
     * @param rhs The inputs to the M function.
     *
     * @return Array of length "0" containing the function outputs. Outputs are returned as
     * subclasses of the <code>com.mathworks.toolbox.javabuilder.MWArray</code> class. Each output 
     * array should be freed by calling its <code>dispose()</code> method.
     *
     * @throws java.rmi.RemoteException An error has occurred during the function call or
     * in communication with the server.
     */
    public Object[] showkeys(Object... rhs) throws RemoteException;
    
    /**
     * Frees native resources associated with the remote server object
     * @throws java.rmi.RemoteException An error has occurred during the function call or
     * in communication with the server.
     */
    public void dispose() throws RemoteException;
}
