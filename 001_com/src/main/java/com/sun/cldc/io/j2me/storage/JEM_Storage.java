/*
 * Provides storage-connection primitives over a block-based file system. Names are resolved
 * against a current directory, found by walking directory entries, and opened into one held file
 * handle that the read, write, seek and position methods then use. Temporary directory, entry and
 * byte-string objects come from pools and go back in finally blocks. The listing methods walk the
 * directory set by setDirectory, and getCurDir throws until one is set. Byte I/O needs a prior
 * prim_realOpen; prim_close releases that handle.
 */
package com.sun.cldc.io.j2me.storage;

import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;

public class JEM_Storage {

	/**
	 * selectNextItem0 reads _selection_ right after calling this to report whether a selection
	 * exists.
	 */
	private native void setSelection(String sel) throws IOException;

	/**
	 * Current directory, ending in '/' when set by setDirectory. formName prefixes relative names
	 * with it, and getCurDir looks it up for every listing, create, delete and rename call.
	 */
	private String _directory_;

	/**
	 * The one open file, or null. prim_realOpen replaces it, prim_close releases it, and the seek,
	 * position, read and write methods all act on it.
	 */
	private FileHandle _fileHandle;

	private String _selection_;

	/**
	 * Compile-time constant that gates traceMsg; while false, traceMsg prints nothing.
	 */
	private static final boolean trace = false;
	private static final boolean debug = false;

	private JEM_Storage(int ceilings) {
	}

	private void traceMsg(String msg) {
		if (trace) {
			System.out.println(msg);
		}
	}
	
	/**
	 *  @return false if unable to find the current directory
	 *          true normal return
	 */
	private boolean getCurDir(DirectoryHandle dirHandle) {
		// An unset directory throws rather than returning false. False means only that the lookup
		// returned -1 for a set directory.
		if (_directory_ == null) {
			throw new RuntimeException("getCurDir");
		}
		try {
			int curDirId = dirHandle.LookupDirectory(_directory_);
			if (curDirId == -1) {
				return false;
			}
			dirHandle.init(curDirId);
			return true;
		} catch ( IOException e) {
			throw new RuntimeException("set directory: unable to locate directory");
		}
	}

	/**
	 * Copies everything after the last '/' into out, so "/a/b.txt" gives "b.txt". With no '/',
	 * start stays 0 and the whole name is copied; a trailing '/' gives an empty result.
	 */
	private void stripFileName(ByteString in, ByteString out) {
		int start = 0;
		if (in.length() == 0) {
			throw new RuntimeException("invalid filename");
		}
		for (int i = in.length()-1; i >= 0; i--) {
			if (in.charAt(i) == '/') {
				start = i+1;
				break;
			}
		}
		out.setLength(0);
		for (int i = start; i < in.length(); i++) {
			out.append(in.charAt(i));
		}
	}
	
	/**
	 * Gives the same last component as stripFileName, but from a String. It appends characters
	 * backwards and then reverses, so "/a/b.txt" collects "txt.b" and ends as "b.txt". An empty
	 * path yields an empty result without throwing.
	 */
	private void getFileName(String Path, ByteString out) {
		out.setLength(0);
		int pathLen = Path.length();
		for (int i = pathLen - 1; i >= 0; i--) {
			char c = Path.charAt(i);
			if (c == '/') {
				break;
			}
			out.append(c);
		}
		out.reverse();
	}

	/**
	 * "/" maps straight to block 0 with no lookup. Other names go through formName and findFile,
	 * and the handle is set up from the matched entry's block id, with false as the third argument
	 * where prim_realOpen passes its rw flag.
	 */
	private boolean getFileHandle(String Path, FileHandle fh) throws IOException {
		if (Path == null || Path.length() == 0) {
			return false;
		}
		if (Path.equals("/")) {
			fh.init(0, true, false);
			return true;
		}
		boolean itsThere = false;
		ByteString bpath = ByteStringPool.get();
		DirEntry de = DirEntryPool.get();
		try {
			formName(Path, bpath);
			itsThere = findFile(bpath, de);
			if (itsThere) {
				fh.init(de.getBlockId(), true, false);
			}
			return itsThere;

		} finally {
			de.free();
			bpath.free();
		}
	}

	/**
	 * LookupDirectory gets the full path while cmp holds its last component, and the returned
	 * directory's entries are scanned for a name equal to cmp. On true, de is left on the matching
	 * entry for the caller to read. An IOException during the scan counts as not found.
	 */
	private boolean findFile( ByteString path, DirEntry de) {
		ByteString cmp = ByteStringPool.get();
		DirectoryHandle dirHandle = DirectoryHandlePool.get();
		try {
			stripFileName( path, cmp);
			int parentId = dirHandle.LookupDirectory(path);
			if (parentId == -1) {
				return false;
			}
			dirHandle.init(parentId);
			
			if (dirHandle.FindFirst(de)) {
				do {
					if (de.compare(cmp)) {
						return true;
					}
				} while (dirHandle.FindNext(de));
			}
		} catch ( IOException e) {
			return false;
		} finally {
			dirHandle.free();
			cmp.free();
		}
		return false;
	}
	
	private void prim_realOpen(String fileName, boolean rw) throws IOException {
		traceMsg("prim_realOpen");
		
		// A missing file fails only for read-only opens; with rw, the code below creates it.
		if (prim_exists(fileName) == false && !rw) {
			throw new ConnectionNotFoundException();
		}
		
		// Closing any earlier handle first keeps at most one file open per instance.
		if (_fileHandle != null) {
			prim_close();
		}
		ByteString path = ByteStringPool.get();
		DirectoryHandle dirHandle = DirectoryHandlePool.get();
		DirEntry de = DirEntryPool.get();
		int dirId;
		_fileHandle = FileHandlePool.get();
		ByteString cmp = ByteStringPool.get();
		try {
			formName( fileName, path);
			stripFileName( path, cmp);
			dirId = dirHandle.LookupDirectory( path);
			if (dirId == -1) {
				throw new IOException("Directory: " + path + " not found");
			}
			dirHandle.init(dirId);
			if (dirHandle.FindFirst(de)) {
				do {
					if (de.compare(cmp)) {
						int blockid = de.getBlockId();
						_fileHandle.init(blockid, true, rw);
						return;
					}
				} while (dirHandle.FindNext(de));
			}
			// No entry matched, so a writable open creates a file entry. The value returned is used
			// as the block id.
			dirId = dirHandle.CreateDirEntry(cmp, DirEntry.TYPE_FILE);
			_fileHandle.init(dirId, true, rw);
			return;
		} finally {
			dirHandle.free();
			de.free();
			path.free();
			cmp.free();
		}
	}

	private void prim_close() throws IOException {
		traceMsg("prim_close");
		if (_fileHandle != null) {
			_fileHandle.close();
			_fileHandle.free();
			_fileHandle = null;
		}
	}

	/**
	 * Returns null when the directory is missing, is empty, or the scan throws an IOException.
	 */
	private String prim_findFirstItem() {
		traceMsg("prim_findFirstItem");
		String res = null;
		DirectoryHandle dirHandle = DirectoryHandlePool.get();
		DirEntry de = DirEntryPool.get();
		try {
			if (getCurDir(dirHandle)) {
				if (dirHandle.FindFirst(de)) {
					res = de.getName();
				}
			}
		} catch ( IOException e) {
		}
		finally {
			de.free();
			dirHandle.free();
		}
		return res;
	}

	private String prim_findItem(String s) {
		traceMsg("prim_findItem");
		// The name is resolved through formName, so a relative name is checked inside the current
		// directory.
		if (prim_exists(s)) {
			return s;
		}
		return null;
	}

	/**
	 * Returns the name of the entry after the one named s, or null when s is last or absent. s is
	 * compared as given, with no formName resolution, so it must be a bare entry name.
	 */
	private String prim_findItemAfter(String s) {
		traceMsg("prim_findItemAfter");
		String ret = null;
		ByteString bp = ByteStringPool.get();
		DirectoryHandle dirHandle = DirectoryHandlePool.get();
		DirEntry de = DirEntryPool.get();
		try {
			if (getCurDir(dirHandle)) {
				if (dirHandle.FindFirst(de)) {
					bp.init(s);
					do {
						if (de.compare(bp)) {
							if (dirHandle.FindNext(de)) {
								ret = de.getName();
							}
							break;
						}
					} while (dirHandle.FindNext(de));
				}
			}
		} catch ( IOException e) {
		} finally {
			de.free();
			dirHandle.free();
			bp.free();
		}
		return ret;
	}

	public long prim_availableSpace() {
		traceMsg("prim_availableSpace");

		long ret = 0;
		try {
			FileSystem fs = FileSystem.Instance();
			ret = fs.availableSpace();
		} catch (IOException e) {
			// -1 reports a file-system error, distinct from a true 0 bytes free.
			ret = -1;
		}
		return ret;

	}

	/**
	 * Normalizes so formName can append names directly: "" becomes "/", "/a" becomes "/a/", and
	 * "/a/" stays as it is.
	 */
	private void setDirectory(String s) {
		traceMsg("setDirectory");
		if (s.length() == 0) {
			_directory_ = "/";
		} else {
			if (!s.endsWith("/")) {
				_directory_ = s + "/";
			} else {
				_directory_ = s;
			}
		}
	}

	public int prim_countItems() {
		traceMsg("prim_countItems");
		int cnt = 0;
		DirectoryHandle dirHandle = DirectoryHandlePool.get();
		DirEntry de = DirEntryPool.get();
		try {
			if (getCurDir(dirHandle)) {
				if (dirHandle.FindFirst(de)) {
					do {
						cnt++;
					} while (dirHandle.FindNext(de));
				}
			}
			// A missing directory counts as 0. An IOException also ends at the final return of 0,
			// discarding any partial count.
			return cnt;
		} catch ( IOException e) {

		} finally {
			dirHandle.free();
			de.free();
		}
		return 0;
	}

	private String prim_create() throws IOException {
		traceMsg("prim_create");
		// The int cast keeps the low 32 bits of the millisecond clock, so the number may be
		// negative, as in "./f-123". The name is relative, so the file lands in the current
		// directory.
		return prim_createFile("./f" + Integer.toString( (int)System.currentTimeMillis()));
	}

	/**
	 * The file goes into the directory found by looking up the resolved path, under the last
	 * component of s, and s is returned unchanged. Nothing here checks whether that name already
	 * exists.
	 */
	private String prim_createFile(String s) throws IOException {
		traceMsg("prim_createFile");

		DirectoryHandle dirHandle = DirectoryHandlePool.get();
		ByteString cmp = ByteStringPool.get();
		ByteString path = ByteStringPool.get();

		int dirId;
		try {
			formName(s, path);
			if (path.length() == 0) {
				throw new IOException("prim_createFile null path");
			}
			dirId = dirHandle.LookupDirectory(path);
			if (dirId == -1) {
				throw new IOException("prim_createFile unable to create file");
			} else {
				dirHandle.init(dirId);
			}
			getFileName(s, cmp);
			dirHandle.CreateDirEntry(cmp, DirEntry.TYPE_FILE);
			return s;
		} finally {
			dirHandle.free();
			cmp.free();
			path.free();
		}
	}

	private String prim_createDirectory(String s) throws IOException {
		traceMsg("prim_createDirectory");
		// An existing directory makes this a no-op that returns s; an existing file with that name
		// throws.
		if (prim_exists(s)) {
			if (prim_isDirectory(s) == true) {
				return s;
			} else {
				throw new IOException("file exists with same name: " + s);
			}
		}
		ByteString bp = ByteStringPool.get();
		DirectoryHandle dirHandle = DirectoryHandlePool.get();
		FileHandle fh = FileHandlePool.get();
		try {
			if (getCurDir(dirHandle) == false) {
				return null;
			}
			// s is used as the entry name as given, without formName, so the new directory always
			// goes into the current directory.
			bp.init(s);
			int blockId = dirHandle.CreateDirEntry(bp, DirEntry.TYPE_DIRECTORY);
			// The new directory's block is opened with false and true and closed at once, before s
			// is returned.
			fh.init(blockId, false, true);
			fh.close();
			return s;
		} finally {
			dirHandle.free();
			bp.free();
			fh.free();
		}
	}

	private boolean prim_deleteItem(String s) {
		traceMsg("prim_deleteItem");
		ByteString bs = ByteStringPool.get();
		DirectoryHandle dirHandle = DirectoryHandlePool.get();
		try {
			if (getCurDir(dirHandle) == false) {
				return false;
			}
			bs.init(s);
			// The entry is unlinked from the current directory first, then its block is released
			// through the file-system singleton. Any IOException turns into false.
			int blockId = dirHandle.DeleteDirEntry(bs);
			FileSystem fs = FileSystem.Instance();
			fs.delete(blockId);
			return true;
		} catch ( IOException e) {
		} finally {
			dirHandle.free();
			bs.free();
		}
		return false;
	}

	private boolean prim_renameItem(String oldname, String newname) {
		traceMsg("prim_renameItem");
		DirectoryHandle dirHandle = DirectoryHandlePool.get();
		try {
			if (getCurDir(dirHandle) == false) {
				return false;
			}
			// Renames within the current directory only; the names are passed through unresolved.
			dirHandle.rename(oldname, newname);
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			dirHandle.free();
		}
	}

	private long prim_lengthOf(String fileName) throws IOException {
		traceMsg("prim_lengthOf");
		FileHandle fileHandle = FileHandlePool.get();
		try {
			if (getFileHandle(fileName, fileHandle) == false) {
				// A missing file reports 0, the same as an empty one.
				return 0;
			}
			return fileHandle.lengthOf();
		} finally {
			fileHandle.free();
		}
	}

	private long prim_timeOf(String fileName) {
		traceMsg("prim_timeOf");
		FileHandle fileHandle = FileHandlePool.get();
		try {
			// Gives 0 both for a missing file and when the lookup throws.
			return getFileHandle(fileName, fileHandle) ? fileHandle.timeOf() : 0;
		} catch ( IOException e1) {
		} finally {
			fileHandle.free();
		}
		return 0;
	}

	private boolean prim_exists(String fileName) {
		traceMsg("prim_exists");

		// Null is rejected and "/" accepted before any pooled object is taken.
		if ( fileName == null) {
			return false;
		}
		if (fileName.equals("/")) {
			return true;
		}
		
		DirEntry de = DirEntryPool.get();
		ByteString bpath = ByteStringPool.get();
		try {
			formName( fileName, bpath);
			return findFile( bpath, de);

		} finally {
			de.free();
			bpath.free();
		}
	}

	private boolean prim_isDirectory(String fileName) {
		traceMsg("prim_isDirectory");

		// Unlike prim_exists, a null name is not checked here and fails at equals.
		if (fileName.equals("/")) {
			return true;
		}
		DirEntry de = DirEntryPool.get();
		ByteString bpath = ByteStringPool.get();
		try {
			formName( fileName, bpath);
			if ( findFile( bpath, de)) {
				return de.isDirectory();
			}
			return false;
		} finally {
			bpath.free();
			de.free();
		}
	}

	private boolean prim_canRead(String fileName) {
		traceMsg("prim_canRead");
		throw new RuntimeException("prim_canRead not implemented");
	}

	private boolean prim_canWrite(String fileName) {
		traceMsg("prim_canWrite");
		throw new RuntimeException("prim_canWrite not implemented");
	}

	private boolean prim_setReadable(String fileName, boolean val) {
		traceMsg("prim_setReadable");
		throw new RuntimeException("prim_setReadable not implemented");
	}
	
	private boolean prim_setWritable(String fileName, boolean val) {
		traceMsg("prim_setWriteable");
		throw new RuntimeException("prim_setWriteable not implemented");
	}

	public void prim_seek(long newPosition) throws IOException {
		traceMsg("prim_seek");
		if (_fileHandle == null) {
			throw new RuntimeException("prim_seek fileHandle is null");
		}
		// The position is cut to an int. With no open file this throws RuntimeException, whereas
		// read and write throw IOException.
		_fileHandle.Seek((int)newPosition);
	}

	public long prim_getPosition() throws IOException {
		traceMsg("prim_getPosition");
		if (_fileHandle == null) {
			throw new RuntimeException("prim_getPosition fileHandle is null");
		}
		return _fileHandle.currentPosition();
	}

	public int prim_read() throws IOException {
		traceMsg("prim_read");
		if (_fileHandle == null) {
			throw new IOException("prim_read: attempt to read from null file");
		}
		return _fileHandle.read();
	}

	public int prim_readBytes(byte[] b, int off, int len) throws IOException {
		traceMsg("prim_readBytes");
		if (_fileHandle == null) {
			throw new IOException("prim_read: attempt to read from null file");
		}
		return _fileHandle.readBytes(b, off, len);
	}

	public void prim_write(int b) throws IOException {
		traceMsg("prim_write");
		if (_fileHandle == null) {
			throw new IOException("prim_write: attempt to write to null file");
		}
		// Only the low 8 bits are written, so 0x1FF writes 0xFF.
		_fileHandle.write((byte)b);
	}

	public void prim_writeBytes(byte[] b, int off, int len) throws IOException {
		traceMsg("prim_writeBytes");
		// Writes one byte at a time through prim_write, so the open-file check runs per byte. With
		// len 0 nothing is written and no check happens.
		for (int i = 0; i < len; i++) {
			prim_write(b[off + i]);
		}
	}

	/**
	 * Relative names are appended to _directory_, or to "/" when none is set. A leading "./" is
	 * dropped, so "./x" under "/a/" becomes "/a/x". Names starting with '/' are taken
	 * whole, and an empty name fails at charAt(0).
	 */
	private void formName(String path, ByteString bpath) {
		traceMsg("prim_formName");
		if (path == null) {
			throw new RuntimeException("formName name null");
		}
		char c = path.charAt(0);
		if (c == '/') {
			bpath.init( path);
			return;
		}

		if (_directory_ != null) {
			// The relative branch appends rather than calling init, so anything already in bpath
			// stays in front of the result.
			bpath.append(_directory_);
		}
		else {
			bpath.append("/");
		}
		if (path.startsWith("./")) {
			bpath.append(path.substring(2));
		}
		else {
			bpath.append(path);
		}
	}

	/**
	 * The name at index ix, or null when there is none, is handed to setSelection.
	 */
	public void prim_findItemAndSelectByInt(int ix) throws IOException {
		String sel = prim_findItem(ix);
		setSelection(sel);
	}

	public String prim_findItem(int ix) {
		traceMsg("prim_findItem");
		String ret = null;
		DirectoryHandle dirHandle = DirectoryHandlePool.get();
		DirEntry de = DirEntryPool.get();
		try {
			if (getCurDir(dirHandle)) {
				if (dirHandle.FindFirst(de)) {
					while (true) {
						// The index is zero-based because ix drops before each test: ix 0 returns
						// the first entry and ix 2 the third. A negative ix or one past the end
						// never reaches -1, so the loop runs out and returns null.
						ix--;
						if (ix == -1) {
							ret = de.getName();
							break;
						}
						if (!dirHandle.FindNext(de)) {
							break;
						}
					} 
				}
			}
		} catch ( IOException e) {
		} finally {
			dirHandle.free();
			de.free();
		}
		return ret;
	}

        /**
         * Moves the selection to the entry after the current one. On an IOException the selection
         * is set to null before the exception is rethrown.
         */
        public boolean selectNextItem0() throws IOException {
            try {
                    setSelection(prim_findItemAfter(_selection_));
            } catch (IOException e) {
                    setSelection(null);
                    throw e;
            }
    	    return (_selection_ != null);            
        }
}
