/*
 * Calls JEM_Storage's non-public methods through reflection, after loading the native library
 * named by jem.storage.native once for the class. Before each test a new storage object is built,
 * and a fresh directory t0, t1, and so on is made under the root and set as current, so no two
 * tests work in the same directory. The call helper picks a method by name and argument count and
 * unwraps InvocationTargetException, so tests see the storage's own exceptions.
 */
package com.sun.cldc.io.j2me.storage;

import static org.junit.Assert.*;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.microedition.io.ConnectionNotFoundException;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Plays the VM's part: creates JEM_Storage through its private constructor and calls its
 * private methods, with the native setSelection from the JNI stand-in.
 */
public class JEM_StorageTest {
	/**
	 * Static so the count goes on across the instances JUnit makes for each test; the
	 * sub-directory test rebuilds the current directory's name from dirCount - 1.
	 */
	private static int dirCount;
	private Object storage;

	@BeforeClass
	public static void loadNative() {
		// The property's value goes to System.load as it is, so it must already be an absolute
		// path.
		System.load(System.getProperty("jem.storage.native"));
	}

	@Before
	public void newStorageInAFreshDirectory() throws Exception {
		Constructor<JEM_Storage> c = JEM_Storage.class.getDeclaredConstructor(int.class);
		c.setAccessible(true);
		storage = c.newInstance(0);
		call("setDirectory", "/");
		String dir = "t" + (dirCount++);
		// prim_createDirectory returns the name of the directory it made.
		assertEquals(dir, call("prim_createDirectory", dir));
		call("setDirectory", "/" + dir);
	}

	private Object call(String name, Object... args) throws Exception {
		for (Method m : JEM_Storage.class.getDeclaredMethods()) {
			// Methods with the same name and count are told apart only by whether the first
			// argument is an Integer and the first parameter is int, so prim_findItem(2) reaches
			// the int version and prim_findItem("one") the String one.
			if (m.getName().equals(name) && m.getParameterCount() == args.length
					&& (args.length == 0 || (args[0] instanceof Integer) == m.getParameterTypes()[0].equals(int.class))) {
				m.setAccessible(true);
				try {
					return m.invoke(storage, args);
				} catch (InvocationTargetException e) {
					// Rethrows the method's own exception, so tests can catch IOException or
					// expect ConnectionNotFoundException directly.
					throw (Exception) e.getCause();
				}
			}
		}
		throw new NoSuchMethodException(name);
	}

	/**
	 * A writable open creates the file when it is missing; closing it ends the write.
	 */
	private void writeFile(String name, String text) throws Exception {
		call("prim_realOpen", name, true);
		byte[] b = text.getBytes("US-ASCII");
		call("prim_writeBytes", b, 0, b.length);
		call("prim_close");
	}

	@Test
	public void writesSeeksAndReadsAFile() throws Exception {
		long free = (Long) call("prim_availableSpace");
		StringBuilder text = new StringBuilder();
		// The text is 10 lines of 7 bytes plus 50 of 8, 470 bytes, which with the 12-byte header
		// needs four 124-byte data areas, so free space must shrink.
		for (int i = 0; i < 60; i++) {
			text.append("line ").append(i).append('\n');
		}
		writeFile("a.txt", text.toString());
		assertTrue((Long) call("prim_availableSpace") < free);
		assertEquals((long) text.length(), call("prim_lengthOf", "a.txt"));
		assertTrue((Long) call("prim_timeOf", "a.txt") > 0);

		// The "./" prefix names the current directory.
		call("prim_realOpen", "./a.txt", false);
		byte[] b = new byte[text.length() + 10];
		// Asking for 10 bytes more than the file holds returns the file's length, 470, not -1.
		assertEquals(text.length(), call("prim_readBytes", b, 0, b.length));
		assertEquals(text.toString(), new String(b, 0, text.length(), "US-ASCII"));
		// The position is now at the end of the file, so a single read gives -1.
		assertEquals(-1, call("prim_read"));
		call("prim_seek", 5L);
		assertEquals((int) '0', call("prim_read"));
		assertEquals(6L, call("prim_getPosition"));
		try {
			// A write through the read-only handle must throw IOException; the empty catch is the
			// expected path.
			call("prim_write", 1);
			fail("read-only handle wrote");
		} catch (java.io.IOException e) {
		}
		call("prim_close");

		// a writable open of an existing file overwrites in place
		call("prim_realOpen", "a.txt", true);
		// Writing one byte at position 0 replaces the first 'l'; the length stays 470 because a
		// writable open of an existing file does not truncate it.
		call("prim_write", (int) 'L');
		call("prim_close");
		assertEquals((long) text.length(), call("prim_lengthOf", "a.txt"));
		// A missing name reports length 0 rather than throwing.
		assertEquals(0L, call("prim_lengthOf", "missing"));
	}

	@Test(expected = ConnectionNotFoundException.class)
	public void readOnlyOpenOfAMissingFileIsNotFound() throws Exception {
		// A read-only open of a name that does not exist throws ConnectionNotFoundException,
		// unwrapped by call.
		call("prim_realOpen", "nothing", false);
	}

	@Test
	public void createsListsRenamesAndDeletes() throws Exception {
		// The fresh directory starts empty, so the first item is null.
		assertEquals(0, call("prim_countItems"));
		assertNull(call("prim_findFirstItem"));
		writeFile("one", "1");
		assertEquals("two", call("prim_createFile", "two"));
		assertEquals("sub", call("prim_createDirectory", "sub"));
		// Making an existing directory again returns its name, but making one over an existing
		// file's name throws.
		assertEquals("sub", call("prim_createDirectory", "sub"));
		try {
			call("prim_createDirectory", "one");
			fail();
		} catch (java.io.IOException e) {
		}
		// prim_create makes an item under a name it chooses and returns; it becomes the fourth
		// entry.
		String created = (String) call("prim_create");
		assertTrue((Boolean) call("prim_exists", created));

		assertEquals(4, call("prim_countItems"));
		// Items are listed in creation order (one, two, sub, then the created name), so index 2 is
		// sub and index 4 is past the end.
		assertEquals("one", call("prim_findFirstItem"));
		assertEquals("two", call("prim_findItemAfter", "one"));
		assertEquals("sub", call("prim_findItem", 2));
		assertNull(call("prim_findItem", 4));
		assertEquals("one", call("prim_findItem", "one"));
		assertTrue((Boolean) call("prim_isDirectory", "sub"));
		assertFalse((Boolean) call("prim_isDirectory", "one"));
		// The root path counts as a directory.
		assertTrue((Boolean) call("prim_isDirectory", "/"));

		// a file inside the sub directory, by its absolute path
		String dir = "/t" + (dirCount - 1) + "/sub/";
		// dir is the absolute path of sub inside this test's directory, built from dirCount - 1
		// because the @Before step already advanced the counter.
		writeFile(dir + "inner", "xyz");
		assertEquals(3L, call("prim_lengthOf", dir + "inner"));
		// A path through a missing directory reports false instead of throwing.
		assertFalse((Boolean) call("prim_exists", "/nodir/inner"));

		assertTrue((Boolean) call("prim_renameItem", "two", "deux"));
		assertFalse((Boolean) call("prim_exists", "two"));
		assertTrue((Boolean) call("prim_exists", "deux"));
		// Renaming a name that no longer exists returns false.
		assertFalse((Boolean) call("prim_renameItem", "two", "zwei"));

		long free = (Long) call("prim_availableSpace");
		assertTrue((Boolean) call("prim_deleteItem", "one"));
		// A second delete of the same name returns false rather than throwing.
		assertFalse((Boolean) call("prim_deleteItem", "one"));
		assertTrue((Long) call("prim_availableSpace") > free);
		assertEquals(3, call("prim_countItems"));
		assertFalse((Boolean) call("prim_exists", "one"));

		// a directory that still holds a file stays; once it is empty, both blocks come back
		free = (Long) call("prim_availableSpace");
		// A directory that still holds a file is refused with false, and the file stays reachable.
		assertFalse((Boolean) call("prim_deleteItem", "sub"));
		assertTrue((Boolean) call("prim_exists", dir + "inner"));
		call("setDirectory", dir);
		assertTrue((Boolean) call("prim_deleteItem", "inner"));
		call("setDirectory", "/t" + (dirCount - 1));
		assertTrue((Boolean) call("prim_deleteItem", "sub"));
		// inner (3 bytes) and sub (one 32-byte entry) each fit in one block, so deleting both adds
		// 2 × 124 = 248 free bytes.
		assertEquals(free + 2 * FileSystem.DATA_PER_BLOCK, (long) (Long) call("prim_availableSpace"));
	}

	@Test
	public void selectsByIndexThenNext() throws Exception {
		writeFile("a", "");
		writeFile("b", "");
		// Index 0 selects a, so the next step moves to b and a further step finds nothing and
		// leaves the selection null.
		call("prim_findItemAndSelectByInt", 0);
		assertTrue((Boolean) call("selectNextItem0"));
		// The selection is read straight from the private _selection_ field.
		java.lang.reflect.Field sel = JEM_Storage.class.getDeclaredField("_selection_");
		sel.setAccessible(true);
		assertEquals("b", sel.get(storage));
		assertFalse((Boolean) call("selectNextItem0"));
		assertNull(sel.get(storage));
	}

	@Test
	public void permissionMethodsAreNotImplemented() throws Exception {
		try {
			call("prim_canRead", "a");
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage().contains("not implemented"));
		}
	}
}
