/*
 * Runs the SIFT, Match and ShowKeys components end to end on images that makeImages writes once
 * into a class-wide temporary folder. Most tests call a component in this JVM and read its
 * outputs, which come back as double[][] even for scalars, through scalar; the process tests
 * instead start a component's main() in a child JVM and read what it prints. Each test disposes
 * the instances it makes, in finally where it can, because every instance holds its own runtime
 * until then. The figure tests also need /usr/bin/python3 to run close_figure.py.
 */
package torbetec;

import com.mathworks.toolbox.javabuilder.MWComponentOptions;
import com.mathworks.toolbox.javabuilder.MWCtfDirectorySource;
import com.mathworks.toolbox.javabuilder.MWCtfExtractLocation;
import com.mathworks.toolbox.javabuilder.MWException;
import com.mathworks.toolbox.javabuilder.internal.MWFunctionSignature;
import com.mathworks.toolbox.javabuilder.internal.MWMCR;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;

/** The jobs of shared/JOBS.md, on images made here. Run under a display, such as xvfb-run's. */
public class TorbetecTest
{
    @ClassRule
    public static final TemporaryFolder sFolder = new TemporaryFolder();

    /** A textured image, a copy of it shifted by (5, 8), an unrelated one and a blank one. */
    private static String sImage, sShifted, sOther, sBlank;

    @BeforeClass
    public static void makeImages() throws Exception
    {
        BufferedImage image = blocks(1);
        sImage = write("image.png", image);
        // Crops from x 8, y 5 to the right and bottom edges (192 - 8 = 184 wide, 192 - 5 = 187
        // high), so pixel (0, 0) here is pixel (8, 5) of image.
        sShifted = write("shifted.png", image.getSubimage(8, 5, 184, 187));
        sOther = write("other.png", blocks(2));
        // A new image of this type has every sample at zero, so it is uniform and gives no
        // gradients to find keys on.
        sBlank = write("blank.png", new BufferedImage(64, 64, BufferedImage.TYPE_BYTE_GRAY));
    }

    /** 24 by 24 blocks of 8 pixels, each of a random grey. */
    private static BufferedImage blocks(long seed)
    {
        // A fixed seed makes each image the same on every run, and seeds 1 and 2 give unrelated
        // textures.
        Random random = new Random(seed);
        BufferedImage image = new BufferedImage(192, 192, BufferedImage.TYPE_BYTE_GRAY);
        for (int y = 0; y < 192; y += 8) {
            for (int x = 0; x < 192; x += 8) {
                int grey = random.nextInt(256);
                for (int i = 0; i < 64; i++) {
                    // i walks the 8 by 8 block row by row: i = 9 puts the grey at (x + 1, y + 1).
                    image.getRaster().setSample(x + i % 8, y + i / 8, 0, grey);
                }
            }
        }
        return image;
    }

    private static String write(String name, BufferedImage image) throws Exception
    {
        File file = new File(sFolder.getRoot(), name);
        ImageIO.write(image, "png", file);
        return file.getPath();
    }

    private static double scalar(Object output)
    {
        // A 1 by 1 output matrix holds the value at [0][0].
        return ((double[][]) output)[0][0];
    }

    /** The number of figures open in a runtime. */
    private static int figures(MWMCR mcr) throws MWException
    {
        // A fixed-size list with one null slot: invoke asks for lhs.size() outputs, here one, and
        // fills the slot with set, so the list must already have that size.
        List<Object> children = Arrays.asList(new Object[1]);
        // Asks the root object 0 for its children, one row per open figure handle, in the same
        // runtime that drew them.
        mcr.invoke(children, Arrays.asList(0, "children"),
                   new MWFunctionSignature(1, false, "get", 2, false));
        return ((double[][]) children.get(0)).length;
    }

    @Test
    public void siftGivesTheGreyImageDescriptorsLocationsAndCountInEachForm() throws Exception
    {
        SIFT sift = new SIFT();
        try {
            // The leading 4 asks for four outputs: the grey image, the descriptors, the locations
            // and the key count.
            Object[] out = sift.sift(4, sImage);
            double[][] grey = (double[][]) out[0], descriptors = (double[][]) out[1];
            double[][] locs = (double[][]) out[2];
            assertEquals(192, grey.length);
            assertEquals(192, grey[0].length);
            assertTrue(Arrays.stream(grey).flatMapToDouble(Arrays::stream).allMatch(v -> v >= 0 && v <= 1));
            int count = (int) scalar(out[3]);
            assertTrue(count > 50);
            assertEquals(count, descriptors.length);
            assertEquals(count, locs.length);
            assertEquals(128, descriptors[0].length);
            assertEquals(4, locs[0].length);
            for (double[] row : descriptors) {
                // Each 128-element descriptor must have unit length, to within 1e-9.
                assertEquals(1, Math.sqrt(Arrays.stream(row).map(v -> v * v).sum()), 1e-9);
            }

            // The list and array forms take the output count from the container's size, 4 here,
            // and must give the same values as the counted form.
            List<Object> listOut = Arrays.asList(new Object[4]);
            sift.sift(listOut, Arrays.asList(sImage));
            Object[] arrayOut = new Object[4];
            sift.sift(arrayOut, new Object[] {sImage});
            assertTrue(Arrays.deepEquals(out, listOut.toArray()));
            assertTrue(Arrays.deepEquals(out, arrayOut));
        } finally {
            sift.dispose();
        }
    }

    @Test
    public void matchFindsAShiftedCopyAndShowsTheMatches() throws Exception
    {
        // The anonymous subclass exposes the protected fMCR, so that figures() asks the runtime
        // that drew the figures and not a new one.
        var match = new Match() { MWMCR mcr() { return fMCR; } };
        try {
            double shifted = scalar(match.match(1, sImage, sShifted, 0.6)[0]);
            double other = scalar(match.match(1, sImage, sOther, 0.6)[0]);
            assertTrue(shifted > 50);
            // With 200 matches to the shifted copy, the unrelated image must give fewer than 20.
            assertTrue(other < shifted / 10);
            // Each match call leaves its figure open, so two calls leave two.
            assertEquals(2, figures(match.mcr()));
        } finally {
            match.dispose();
        }
    }

    @Test
    public void showKeysShowsTheKeysThatSiftGives() throws Exception
    {
        SIFT sift = new SIFT();
        var keys = new ShowKeys() { MWMCR mcr() { return fMCR; } };
        try {
            Object[] out = sift.sift(4, sImage);
            // ShowKeys takes sift's grey image and locations back as they came, draws one figure
            // and gives no outputs.
            assertEquals(0, keys.showkeys(out[0], out[2]).length);
            assertEquals(1, figures(keys.mcr()));
        } finally {
            sift.dispose();
            keys.dispose();
        }
    }

    @Test
    public void aBlankImageHasNoKeysAndMatchesNothing() throws Exception
    {
        SIFT sift = new SIFT();
        Match match = new Match();
        try {
            Object[] out = sift.sift(4, sBlank);
            assertEquals(0, scalar(out[3]), 0);
            assertEquals(0, ((double[][]) out[1]).length);
            assertEquals(0, ((double[][]) out[2]).length);
            // A blank image on either side must give zero matches, not an error.
            assertEquals(0, scalar(match.match(1, sImage, sBlank, 0.6)[0]), 0);
            assertEquals(0, scalar(match.match(1, sBlank, sImage, 0.6)[0]), 0);
        } finally {
            sift.dispose();
            match.dispose();
        }
    }

    /** Starts a class's main() in a new JVM, as a user would from the command line. */
    private static Process start(String mainClass, String... args) throws Exception
    {
        // The child uses this JVM's own java binary, and target/classes is resolved against the
        // working directory, so tests run from the project root.
        List<String> command = new ArrayList<>(List.of(
            System.getProperty("java.home") + "/bin/java", "-cp", "target/classes", mainClass));
        command.addAll(Arrays.asList(args));
        // Merging stderr into stdout lets one read collect all that the child writes.
        return new ProcessBuilder(command).redirectErrorStream(true).start();
    }

    /** Closes the figure that the process shows, checks that it ends then, and gives its output. */
    private static String closeFigure(Process main) throws Exception
    {
        Process close = new ProcessBuilder("/usr/bin/python3", "src/test/resources/close_figure.py")
            .inheritIO().start();
        assertEquals(0, close.waitFor());
        // The child still running after the script has closed the figure shows it was waiting on
        // that figure; it must then end within 30 s.
        assertTrue(main.isAlive());
        assertTrue(main.waitFor(30, TimeUnit.SECONDS));
        return new String(main.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void siftMainPrintsTheCount() throws Exception
    {
        Process main = start("torbetec.SIFT", sImage);
        assertTrue(main.waitFor(60, TimeUnit.SECONDS));
        String out = new String(main.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The whole output must be this one line, apart from trailing whitespace, with a count of
        // at least 1.
        assertTrue(out, out.matches("Found [1-9][0-9]* keypoints.\\s*"));
    }

    @Test
    public void matchMainPrintsTheMatchesAndShowsThemUntilClosed() throws Exception
    {
        String out = closeFigure(start("torbetec.Match", sImage, sShifted, "0.6"));
        // (?s) lets .* cross lines, so earlier output may come first; [1-9][0-9]+ needs at least
        // 10 matches.
        assertTrue(out, out.matches("(?s).*Found [1-9][0-9]+ matches.\\s*"));
    }

    @Test
    public void showKeysMainShowsTheKeysUntilClosed() throws Exception
    {
        // The keys go in as one text argument of two rows, and the child must print nothing at
        // all.
        assertEquals("", closeFigure(start("torbetec.ShowKeys", sImage, "[40 60 4 0; 80 100 6 1.5]")));
    }

    @Test
    public void theComponentLoadsFromAFolderOrOptionsButNotWithoutItsCtf() throws Exception
    {
        String ctfFolder = "target/classes/torbetec";
        // A fresh extract folder for each run, so a CTF unpacked earlier can't stand in for one
        // that fails to load.
        MWCtfExtractLocation cache = new MWCtfExtractLocation(sFolder.newFolder().getPath());
        SIFT[] sifts = {
            new SIFT(ctfFolder),
            new SIFT(new MWComponentOptions(cache, new MWCtfDirectorySource(ctfFolder))),
            // no CTF source: TorbetecMCRFactory takes the one beside it
            new SIFT(new MWComponentOptions(cache, null)),
        };
        for (SIFT sift : sifts) {
            assertTrue(scalar(sift.sift(4, sImage)[3]) > 50);
            sift.dispose();
        }
        String empty = sFolder.newFolder().getPath();
        // A folder holding no CTF must fail at construction, and the message must name the folder
        // looked in.
        MWException e = assertThrows(MWException.class, () -> new SIFT(empty));
        assertTrue(e.getMessage(), e.getMessage().contains(empty));
    }

    @Test
    public void disposeEndsTheRuntimeAndLaterCallsFail() throws Exception
    {
        SIFT sift = new SIFT();
        sift.dispose();
        // Once dispose has ended the Octave process, the next call finds no reply and throws.
        assertThrows(MWException.class, () -> sift.sift(4, sImage));

        SIFT kept = new SIFT();
        ShowKeys[] keys = {new ShowKeys(), new ShowKeys()};
        keys[0].showkeys(sImage, new double[][] {{40, 60, 4, 0}});
        // This ends both ShowKeys runtimes, keys[1] as well, though it never made a call.
        ShowKeys.disposeAllInstances();
        for (ShowKeys k : keys) {
            assertThrows(MWException.class, () -> k.showkeys(sImage, new double[][] {{40, 60, 4, 0}}));
        }
        // another class's instances go on
        assertTrue(scalar(kept.sift(4, sImage)[3]) > 50);
        kept.dispose();
    }

    @Test
    public void aMissingImageGivesOctavesMessageAndTheInstanceGoesOn() throws Exception
    {
        SIFT sift = new SIFT();
        try {
            String missing = new File(sFolder.getRoot(), "missing.png").getPath();
            MWException e = assertThrows(MWException.class, () -> sift.sift(4, missing));
            // Octave's own error text comes back as the exception's message; the error is caught
            // inside Octave, so its process lives on for the next call.
            assertTrue(e.getMessage(), e.getMessage().contains("unable to find file"));
            assertTrue(scalar(sift.sift(4, sImage)[3]) > 50);
        } finally {
            sift.dispose();
        }
    }
}
