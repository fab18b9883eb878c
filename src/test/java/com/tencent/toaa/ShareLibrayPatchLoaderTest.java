/*
 * Tests the native patch loader against temporary folders. setUp sets the app version name to
 * 1.2.3 and places three patch libraries under two ABI folders. Tests add a soversion.txt, call
 * installPatchlibs and then check which files reached the installed folder. Loading is checked
 * through subclasses that override loadNative to record each name, so the load order, driven by a
 * dependency file or by ShareLibraryInfo links, can be compared directly. The first test also
 * passes each name on to the real loadNative.
 */
package com.tencent.toaa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVMRuntime;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The game's patch step: install the patch libraries of this app version, then load them in dependency order. */
@RunWith(RobolectricTestRunner.class)
public class ShareLibrayPatchLoaderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Application app;
    private File patches;
    private File installed;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.2.3";
        patches = folder.newFolder("patches");
        installed = folder.newFolder("installed");
        write(new File(patches, "arm64-v8a/libnbsdk.so"), "patch");
        write(new File(patches, "armeabi-v7a/libgrobot.so"), "patch");
        write(new File(patches, "armeabi-v7a/libgnustl_shared.so"), "patch");
    }

    private static void write(File file, String text) throws IOException {
        // Creates the ABI folder first, because Files.write does not create parent directories.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
    }

    @Test
    public void patchesOfThisVersionAreInstalledAndLoadedAfterTheirDependencies() throws IOException {
        write(new File(patches, "soversion.txt"), "1.2.3.77");
        final List<String> loaded = new ArrayList<>();
        ShareLibrayPatchLoader loader = new ShareLibrayPatchLoader() {
            @Override
            public void loadNative(String libName) {
                loaded.add(libName);
                // The real loader runs too, so any exception from loading the installed files
                // would fail this test.
                super.loadNative(libName);
            }
        };

        // Installing moves the files: each library lands in the installed folder under its bare
        // name, and the chosen source file is gone.
        loader.installPatchlibs(app, patches.getPath(), installed.getPath());
        assertTrue(new File(installed, "libnbsdk.so").isFile());
        assertTrue(new File(installed, "libgrobot.so").isFile());
        assertFalse(new File(patches, "arm64-v8a/libnbsdk.so").exists());

        // top -> mid, gnustl_shared; mid -> gnustl_shared; top and mid swap so the directory lists top first once
        for (String[] top : new String[][] {{"nbsdk", "grobot"}, {"grobot", "nbsdk"}}) {
            write(new File(folder.getRoot(), "deps.ini"),
                    "# patch dependencies\n[" + top[0] + "]\n" + top[1] + "\ngnustl_shared\n[" + top[1] + "]\ngnustl_shared\n");
            // init returns true when the dependency file is read.
            assertTrue(loader.init(new File(folder.getRoot(), "deps.ini").getPath()));
            loaded.clear();
            loader.loadPatchlibs(app, installed.getPath());
            // The expected order is gnustl_shared, then the middle library, then the top one,
            // whichever of the two the file lists first.
            assertEquals(List.of("gnustl_shared", top[1], top[0]), loaded);
        }
    }

    /** A loader that only notes the libraries it is asked to load. */
    private static ShareLibrayPatchLoader recordingLoader(final List<String> loaded) {
        return new ShareLibrayPatchLoader() {
            @Override
            public void loadNative(String libName) {
                loaded.add(libName);
            }
        };
    }

    @Test
    public void dependenciesLoadFirstAndOnce() {
        List<String> loaded = new ArrayList<>();
        ShareLibrayPatchLoader loader = recordingLoader(loaded);
        ShareLibraryInfo base = new ShareLibraryInfo("base");
        ShareLibraryInfo game = new ShareLibraryInfo("game");
        ShareLibraryInfo voice = new ShareLibraryInfo("voice");
        game.AddDependency(base);
        game.AddDependency(voice);
        voice.AddDependency(base);

        // Loading game loads base first, then voice, whose need for base is already met, then
        // game. The later call for voice adds nothing, so each library loads once.
        loader.loadShareLibrary(game);
        loader.loadShareLibrary(voice);

        assertEquals(List.of("base", "voice", "game"), loaded);
    }

    @Test
    public void librariesNeedingEachOtherLoadOnceEach() {
        List<String> loaded = new ArrayList<>();
        ShareLibrayPatchLoader loader = recordingLoader(loaded);
        ShareLibraryInfo game = new ShareLibraryInfo("game");
        ShareLibraryInfo voice = new ShareLibraryInfo("voice");
        game.AddDependency(voice);
        voice.AddDependency(game);

        // The cycle between game and voice ends: voice loads before game, and game is not loaded
        // again when it is reached as voice's dependency.
        loader.loadShareLibrary(game);

        assertEquals(List.of("voice", "game"), loaded);
    }

    @Test
    public void aLibraryOfBothAbisIsInstalledAsTheProcessRunsIt() throws IOException {
        write(new File(patches, "soversion.txt"), "1.2.3.77");
        for (boolean is64Bit : new boolean[] {true, false}) {
            // Both copies are written again on each pass, because the previous install removed the
            // source of the copy it chose.
            write(new File(patches, "arm64-v8a/libnbsdk.so"), "64-bit");
            write(new File(patches, "armeabi-v7a/libnbsdk.so"), "32-bit");
            // The runtime's 64-bit flag picks the ABI: true installs the arm64-v8a copy and false
            // installs the armeabi-v7a copy, both as libnbsdk.so.
            ShadowVMRuntime.setIs64Bit(is64Bit);

            new ShareLibrayPatchLoader().installPatchlibs(app, patches.getPath(), installed.getPath());

            assertEquals(is64Bit ? "64-bit" : "32-bit", new String(Files.readAllBytes(new File(installed, "libnbsdk.so").toPath()), "UTF-8"));
        }
    }

    @Test
    public void patchesOfAnotherVersionClearTheInstalledOnes() throws IOException {
        write(new File(patches, "soversion.txt"), "1.2.2.77");
        write(new File(installed, "libold.so"), "old");

        // Version 1.2.2 against app 1.2.3 empties the installed folder, including the unrelated
        // libold.so, and leaves the patch files where they are.
        new ShareLibrayPatchLoader().installPatchlibs(app, patches.getPath(), installed.getPath());

        assertArrayEquals(new String[0], installed.list());
        assertTrue(new File(patches, "arm64-v8a/libnbsdk.so").exists());
    }

    @Test
    public void dependencyConfigKeepsSectionsAndSkipsComments() throws IOException {
        File config = new File(folder.getRoot(), "deps.ini");
        // Lines before the first section are ignored and # lines are skipped. An empty section
        // gives an empty array rather than null.
        write(config, "stray\n[a]\n# note\nb\nc\n[d]\n");
        ShareLibraryDependecies dependencies = new ShareLibraryDependecies();

        assertTrue(dependencies.init(config.getPath()));
        assertArrayEquals(new Object[] {"b", "c"}, dependencies.getDependencies("a"));
        assertArrayEquals(new Object[0], dependencies.getDependencies("d"));
        // A name that never appears as a section header returns null.
        assertEquals(null, dependencies.getDependencies("stray"));
        // init returns false for a missing file.
        assertFalse(dependencies.init(new File(folder.getRoot(), "missing.ini").getPath()));
    }
}
