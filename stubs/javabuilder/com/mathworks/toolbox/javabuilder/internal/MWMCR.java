/*
 * Stand-in for MATLAB's Java runtime library and the MATLAB Runtime, which can't be had here:
 * see README.md. Each instance runs the component's M-files in one GNU Octave process, which
 * lives until dispose().
 */
package com.mathworks.toolbox.javabuilder.internal;

import com.mathworks.toolbox.javabuilder.Disposable;
import com.mathworks.toolbox.javabuilder.MWComponentOptions;
import com.mathworks.toolbox.javabuilder.MWException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class MWMCR implements Disposable
{
    /** Octave prints these lines: a call's end, its error message, and each of its outputs. */
    private static final String MARKER = "@@mcr:";
    private static final String END = MARKER + "end";
    private static final String ERROR = MARKER + "error";
    private static final String OUTPUT = MARKER + "out ";

    private final Process fOctave;
    private final PrintWriter fCommands;
    private final BufferedReader fReplies;

    private MWMCR(File folder) throws IOException
    {
        fOctave = new ProcessBuilder("octave-cli", "-q", "-H", "--path", folder.getPath())
            .redirectError(ProcessBuilder.Redirect.INHERIT)
            .start();
        fCommands = new PrintWriter(fOctave.getOutputStream(), true);
        fReplies = new BufferedReader(new InputStreamReader(fOctave.getInputStream()));
    }

    /** Unpacks the component's CTF into the extract location and starts Octave on it. */
    public static MWMCR newInstance(MWComponentOptions options, Class<?> component,
                                    String componentName, String componentId, int[] version)
        throws MWException
    {
        File folder = new File(options.getExtractLocation().getFolder(),
                               componentName + "_" + componentId);
        try (ZipInputStream ctf = new ZipInputStream(options.getCtfSource().open(componentName))) {
            folder.mkdirs();
            for (ZipEntry entry; (entry = ctf.getNextEntry()) != null; ) {
                Files.copy(ctf, new File(folder, entry.getName()).toPath(),
                           StandardCopyOption.REPLACE_EXISTING);
            }
            return new MWMCR(folder);
        } catch (IOException e) {
            throw new MWException("Can't start the runtime for " + componentName + ": " + e);
        }
    }

    public static List<Object> getRhsCompat(Object[] rhs, MWFunctionSignature signature)
    {
        return Arrays.asList(rhs);
    }

    /**
     * Calls the M-function with rhs as its inputs and lhs.size() outputs, which it sets into lhs
     * as double[][].
     */
    public synchronized void invoke(List lhs, List rhs, MWFunctionSignature signature)
        throws MWException
    {
        // with no outputs, the function is called with nargout 0
        StringBuilder call = new StringBuilder(lhs.isEmpty() ? "__o = {}; feval("
                                               : "__o = cell(1, " + lhs.size() + "); [__o{:}] = feval(")
            .append(text(signature.name));
        for (Object arg : rhs) {
            call.append(", ").append(literal(arg));
        }
        call.append("); for __k = 1:numel(__o); __v = double(__o{__k}); printf('")
            .append(OUTPUT).append("%d %d %s\\n', rows(__v), columns(__v), num2hex(__v(:))'); end");
        List<String> outputs = run(call.toString());
        for (int i = 0; i < outputs.size(); i++) {
            lhs.set(i, matrix(outputs.get(i)));
        }
    }

    /** As a deployed application: calls the M-function, then waits until its figures close. */
    public synchronized void runMain(MWFunctionSignature signature, String[] args)
        throws MWException
    {
        invoke(Collections.emptyList(), Arrays.asList((Object[]) args), signature);
        // Octave's fltk figures take a close from their window only while __fltk_check__ runs.
        run("while ~isempty(get(0, 'children')); __fltk_check__(); pause(0.1); end");
    }

    /** Ends the Octave process, and with it its figures. */
    public void dispose()
    {
        fOctave.destroyForcibly();
        try {
            fOctave.waitFor();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Runs the statement in Octave and returns the output lines that it printed; what else it
     * prints goes to System.out, and an error it raises becomes an MWException.
     */
    private List<String> run(String statement) throws MWException
    {
        fCommands.println("try; " + statement + "; catch __e; disp('" + ERROR + "'); "
                          + "disp(__e.message); end; disp('" + END + "'); fflush(stdout);");
        List<String> outputs = new ArrayList<>();
        StringBuilder error = null;
        try {
            for (String line; (line = fReplies.readLine()) != null; ) {
                int marker = line.indexOf(MARKER);
                if (marker > 0) {
                    // the function's last print had no newline
                    System.out.print(line.substring(0, marker));
                    line = line.substring(marker);
                }
                if (line.equals(END)) {
                    if (error != null) {
                        throw new MWException(error.toString().trim());
                    }
                    return outputs;
                }
                if (error != null) {
                    error.append(line).append('\n');
                } else if (line.equals(ERROR)) {
                    error = new StringBuilder();
                } else if (line.startsWith(OUTPUT)) {
                    outputs.add(line.substring(OUTPUT.length()));
                } else {
                    System.out.println(line);
                }
            }
        } catch (IOException e) {
            // as when Octave has ended
        }
        throw new MWException("The runtime has been disposed or its Octave process has ended");
    }

    /** An Octave expression for a String, a Number, a double[] or a double[][]. */
    private static String literal(Object arg) throws MWException
    {
        if (arg instanceof String) {
            return text((String) arg);
        } else if (arg instanceof Number) {
            return literal(new double[][] {{((Number) arg).doubleValue()}});
        } else if (arg instanceof double[]) {
            return literal(new double[][] {(double[]) arg});
        } else if (!(arg instanceof double[][])) {
            throw new MWException("Can't hand a " + (arg == null ? "null" : arg.getClass().getName())
                                  + " to Octave");
        }
        double[][] m = (double[][]) arg;
        int rows = m.length, columns = rows == 0 ? 0 : m[0].length;
        if (rows * columns == 0) {
            return "zeros(" + rows + ", " + columns + ")";
        }
        // each element as the 16 hex digits of its bits, column by column, so none is rounded
        StringBuilder hex = new StringBuilder(16 * rows * columns);
        for (int j = 0; j < columns; j++) {
            for (int i = 0; i < rows; i++) {
                String bits = Long.toHexString(Double.doubleToRawLongBits(m[i][j]));
                hex.append("0".repeat(16 - bits.length())).append(bits);
            }
        }
        return "reshape(hex2num(reshape('" + hex + "', 16, [])'), " + rows + ", " + columns + ")";
    }

    private static String text(String s)
    {
        return "'" + s.replace("'", "''") + "'";
    }

    /** Reads an output line, "rows columns hex", as written by invoke's printf. */
    private static double[][] matrix(String line)
    {
        String[] parts = line.split(" ", 3);
        int rows = Integer.parseInt(parts[0]);
        double[][] m = new double[rows][Integer.parseInt(parts[1])];
        String hex = parts.length > 2 ? parts[2] : "";
        for (int k = 0; 16 * k < hex.length(); k++) {
            long bits = Long.parseUnsignedLong(hex.substring(16 * k, 16 * k + 16), 16);
            m[k % rows][k / rows] = Double.longBitsToDouble(bits);
        }
        return m;
    }
}
