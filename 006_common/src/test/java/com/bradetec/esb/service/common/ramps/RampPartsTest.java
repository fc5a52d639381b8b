/*
 * Exercises three ramp building blocks. The first is data sinks that share connections through one
 * commons-pool GenericKeyedObjectPool. The second is CleanupInfo moving, renaming or deleting
 * files, with names produced by the filename creators. The third is FilterFactory taking its
 * filter bean from a Spring XML file. Cleanup runs against the real FileCleaner on temporary
 * files, and against a recorder that only logs the rename paths it is asked for. RampTestDoubles
 * keeps static counters of connections made and objects consumed, which setUp clears before each
 * test.
 */
package com.bradetec.esb.service.common.ramps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.bradetec.esb.service.common.ramps.cleanup.CleanupInfo;
import com.bradetec.esb.service.common.ramps.cleanup.ICleanupActions;
import com.bradetec.esb.service.common.ramps.cleanup.impl.FileCleaner;
import com.bradetec.esb.service.common.ramps.filename.BasicFilenameCreator;
import com.bradetec.esb.service.common.ramps.filename.RandomFilenameCreator;
import com.bradetec.esb.service.common.ramps.filter.FilterFactory;
import com.bradetec.esb.service.common.ramps.pools.KeyedPoolableConnectionFactory;
import com.bradetec.esb.service.common.ramps.pools.PooledConnectionContext;
import com.bradetec.esb.service.common.ramps.pools.PooledDataSink;

import java.io.File;
import java.nio.file.Files;

import org.apache.commons.pool2.impl.GenericKeyedObjectPool;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Pooled sinks, file cleanup with filename creators, and filters.
 */
public class RampPartsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        // Without this reset, the connection count and consumed list would carry over from earlier
        // tests.
        RampTestDoubles.reset();
    }

    @Test
    public void pooledSinksShareAConnectionAndDropAFailedOne() throws Exception {
        // Both sinks borrow from this one pool, so a connection returned by one sink can be handed
        // to the other.
        GenericKeyedObjectPool pool = new GenericKeyedObjectPool(new KeyedPoolableConnectionFactory());
        PooledDataSink first = new PooledDataSink(pool, new RampTestDoubles.Sink());
        PooledDataSink second = new PooledDataSink(pool, new RampTestDoubles.Sink());

        IConnectionContext a = first.createConnection(null);
        IConnectionContext shared = ((PooledConnectionContext) a).getUnderlying();
        // After destroying with true, the next borrower gets the same underlying connection. After
        // destroying b with false, c gets a new one. That is why two connections were made in all.
        first.destroyConnection(a, true);
        IConnectionContext b = second.createConnection(null);
        assertSame(shared, ((PooledConnectionContext) b).getUnderlying());
        second.consume(((PooledConnectionContext) b).getUnderlying(), new Object[] { "pooled" }, false);
        second.destroyConnection(b, false);
        IConnectionContext c = first.createConnection(null);
        assertFalse(shared == ((PooledConnectionContext) c).getUnderlying());
        assertEquals(2, RampTestDoubles.connections.get());
        assertEquals("[pooled]", RampTestDoubles.consumed.toString());
    }

    private String file(String name) throws Exception {
        File f = new File(tmp.getRoot(), name);
        // Each file's content is its own name, so every file exists before the cleanup action
        // runs.
        Files.write(f.toPath(), name.getBytes("UTF-8"));
        return f.getPath();
    }

    private CleanupInfo cleanup(String action, String className, String prefix) {
        CleanupInfo info = new CleanupInfo();
        info.setCleanupAction(action);
        info.setClassName(className);
        info.setPrefix(prefix);
        // Every rename built from this info ends in .done.
        info.setSuffix(".done");
        return info;
    }

    @Test
    public void cleanupMovesRenamesAndDeletes() throws Exception {
        File done = tmp.newFolder("done");
        CleanupInfo move = cleanup(CleanupInfo.MOVE, null, null);
        move.setDestination(done.getPath());
        move.perform(new FileCleaner(), file("m.txt"));
        assertTrue(new File(done, "m.txt").exists());

        cleanup(CleanupInfo.RENAME, BasicFilenameCreator.class.getName(), "old_").perform(new FileCleaner(), file("r.txt"));
        // The basic creator puts prefix, original name and suffix together: old_ + r.txt + .done
        // gives old_r.txt.done.
        assertTrue(new File(tmp.getRoot(), "old_r.txt.done").exists());

        cleanup(CleanupInfo.RENAME, RandomFilenameCreator.class.getName(), "").perform(new FileCleaner(), file("n.txt"));
        // The random creator adds digits after the original name and before the suffix, so exactly
        // one file matches n.txt, then digits, then .done.
        assertEquals(1, tmp.getRoot().list((dir, name) -> name.matches("n\\.txt\\d+\\.done")).length);

        cleanup(CleanupInfo.DELETE, null, null).perform(new FileCleaner(), file("d.txt"));
        assertFalse(new File(tmp.getRoot(), "d.txt").exists());
    }

    @Test
    public void renamingAPathWithoutAFolderOrAtTheRootKeepsItsPlace() throws Exception {
        StringBuilder renamed = new StringBuilder();
        CleanupRecorder recorder = new CleanupRecorder(renamed);
        CleanupInfo rename = cleanup(CleanupInfo.RENAME, BasicFilenameCreator.class.getName(), "x_");
        // For a bare name and for a name directly under the root, the new name keeps whatever
        // folder part the old one had, and the prefix goes in front of the file name only.
        rename.perform(recorder, "a.txt");
        rename.perform(recorder, "/a.txt");
        assertEquals("a.txt>x_a.txt.done;/a.txt>/x_a.txt.done;", renamed.toString());
    }

    /** Records the renames asked for. */
    private static final class CleanupRecorder implements ICleanupActions {
        private final StringBuilder log;

        CleanupRecorder(StringBuilder log) {
            this.log = log;
        }

        public void deleteFile(String _path) {
            log.append("delete ").append(_path).append(';');
        }

        public void renameFile(String _src, String _dest) {
            log.append(_src).append('>').append(_dest).append(';');
        }
    }

    @Test
    public void theFilterBeanOfASpringFileFiltersProducedObjects() throws Exception {
        File config = new File(tmp.getRoot(), "filter.xml");
        // The filter configuration ships as a classpath resource. It is copied to a file so it can
        // be passed as a file URI.
        Files.copy(getClass().getResourceAsStream("/ramps/filter.xml"), config.toPath());
        FilterFactory factory = new FilterFactory();
        factory.setSpringConfig(config.toURI().toString());
        // Only the object named drop is removed, and the kept objects stay in their original
        // order.
        assertArrayEquals(new Object[] { "keep 1", "keep 2" },
            factory.getFilter().filter(null, new Object[] { "keep 1", "drop", "keep 2" }));
    }
}
