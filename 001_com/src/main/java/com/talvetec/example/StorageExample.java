/*
 * Loads the native library named by jem.storage.native, builds a JEM_Storage through its declared
 * int constructor, and calls its non-public methods by name. All steps share the one instance in
 * the static field and run in order. They make docs, enter it, write hello.txt, create an empty
 * file and read from offset 7. Then they list and select items, rename and delete the empty file,
 * and report free space.
 */
package com.talvetec.example;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * Plays the VM's part for the storage back end: creates JEM_Storage through its private
 * constructor, loads the JNI stand-in for its native setSelection (the path in the property
 * jem.storage.native) and drives each storage operation.
 */
public class StorageExample {
	private static Object storage;

	/**
	 * Looks the method up among those the storage class declares itself, with exact parameter
	 * types, so primitive parameters must be given as int.class, long.class or boolean.class;
	 * setAccessible lets private methods be called.
	 */
	private static Object call(String name, Class<?>[] types, Object... args) throws Exception {
		Method m = storage.getClass().getDeclaredMethod(name, types);
		m.setAccessible(true);
		return m.invoke(storage, args);
	}

	private static Object call(String name, String arg) throws Exception {
		return call(name, new Class<?>[] {String.class}, arg);
	}

	public static void main(String[] args) throws Exception {
		// System.load needs an absolute path, so the property's value is resolved against the
		// working directory first.
		System.load(new java.io.File(System.getProperty("jem.storage.native")).getAbsolutePath());
		Class<?> cls = Class.forName("com.sun.cldc.io.j2me.storage.JEM_Storage");
		Constructor<?> c = cls.getDeclaredConstructor(int.class);
		c.setAccessible(true);
		storage = c.newInstance(0);
		// An empty type array selects the no-argument methods.
		Class<?>[] none = {};

		call("setDirectory", "/");
		System.out.println("mkdir docs: " + call("prim_createDirectory", "docs"));
		call("setDirectory", "/docs");
		// The boolean opens hello.txt writable here; the second open below passes false for a
		// read-only handle.
		call("prim_realOpen", new Class<?>[] {String.class, boolean.class}, "hello.txt", true);
		byte[] text = "Hello, storage\n".getBytes("US-ASCII");
		call("prim_writeBytes", new Class<?>[] {byte[].class, int.class, int.class}, text, 0, text.length);
		call("prim_close", none);
		System.out.println("create: " + call("prim_createFile", "empty"));
		System.out.println("length of hello.txt: " + call("prim_lengthOf", "hello.txt"));
		System.out.println("time of hello.txt: " + call("prim_timeOf", "hello.txt"));

		call("prim_realOpen", new Class<?>[] {String.class, boolean.class}, "hello.txt", false);
		// "Hello, storage\n" has 's' at offset 7, so reading from there skips "Hello, ".
		call("prim_seek", new Class<?>[] {long.class}, 7L);
		byte[] b = new byte[32];
		// The file holds 15 bytes, so from offset 7 the 32-byte buffer gets 8 bytes, "storage\n",
		// and n is 8.
		int n = (Integer) call("prim_readBytes", new Class<?>[] {byte[].class, int.class, int.class}, b, 0, b.length);
		System.out.print("read from 7: " + new String(b, 0, n, "US-ASCII"));
		call("prim_close", none);

		System.out.println("items: " + call("prim_countItems", none) + ", first " + call("prim_findFirstItem", none)
				+ ", after it " + call("prim_findItemAfter", "hello.txt") + ", index 1 "
				+ call("prim_findItem", new Class<?>[] {int.class}, 1));
		// Selecting index 0 sets the selection that selectNextItem0 then moves past.
		call("prim_findItemAndSelectByInt", new Class<?>[] {int.class}, 0);
		System.out.println("select next: " + call("selectNextItem0", none));
		System.out.println("exists: " + call("prim_exists", "hello.txt") + ", is directory: "
				+ call("prim_isDirectory", "/docs"));
		// The renamed item is the one prim_createFile made above, and the next step deletes it
		// under its new name, so the count printed after it is one lower.
		System.out.println("rename: " + call("prim_renameItem", new Class<?>[] {String.class, String.class},
				"empty", "void"));
		System.out.println("delete: " + call("prim_deleteItem", "void") + ", items now "
				+ call("prim_countItems", none));
		System.out.println("free bytes: " + call("prim_availableSpace", none));
	}
}
