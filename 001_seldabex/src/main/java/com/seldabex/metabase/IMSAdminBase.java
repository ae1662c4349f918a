/*
 * Wraps a native admin object whose int handle, returned by create, is stored at construction and
 * passed first to every native call. Each public method unpacks a MetaDataRecord into its
 * identifier, attribute, user-type and data-type fields, plus its data for setData. It forwards
 * them with an opened key handle and a path. Key handles come from openKey and are handed back
 * with closeKey, while release gives up the native object itself.
 */
package com.seldabex.metabase;

public class IMSAdminBase
{
	/**
	 * This is the key handle for the tree's root, used as openKey's key argument; MetaBase passes
	 * the literal 0 in its place.
	 */
	public static final int METADATA_MASTER_ROOT_HANDLE = 0;
	/**
	 * Permission values are bits, so they combine by addition or OR: 1 + 2 = 3 asks for read and
	 * write.
	 */
	public static final int METADATA_PERMISSION_READ = 1;
	public static final int METADATA_PERMISSION_WRITE = 2;
	private int mbPtr;
	private boolean released = false;

	public IMSAdminBase() throws MetaBaseException
	{
		mbPtr = create();
	}

	public int openKey(int key,
					   String path,
					   int permissions,
					   int timeout)
			throws MetaBaseException
	{
		return openKey(mbPtr, key, path, permissions, timeout);
	}

	public String enumKeys(int key, String path, int index)
			throws MetaBaseException
	{
		return enumKeys(mbPtr, key, path, index);
	}

	/**
	 * Enumerates the entry at index under path, filtering by the record's attributes, user type
	 * and data type. The identifier is not passed, and the native result is cast back to
	 * MetaDataRecord.
	 */
	public MetaDataRecord enumData(int key,
								   String path,
								   MetaDataRecord mdr,
								   int index)
			throws MetaBaseException
	{
		return (MetaDataRecord) enumData(mbPtr,
										 key,
										 path,
										 mdr.getAttributes(),
										 mdr.getUserType(),
										 mdr.getDataType(),
										 index);
	}

	public Object getData(int key, String path, MetaDataRecord mdr)
			throws MetaBaseException
	{
		// The returned value's Java type depends on the requested data type. MetaBase casts a
		// MULTISZ result to String[] and a STRING result to String.
		return getData(mbPtr,
					   key,
					   path,
					   mdr.getIdentifier(),
					   mdr.getAttributes(),
					   mdr.getUserType(),
					   mdr.getDataType());
	}

	public boolean setData(int key, String path, MetaDataRecord mdr)
			throws MetaBaseException
	{
		return setData(mbPtr,
					   key,
					   path,
					   mdr.getIdentifier(),
					   mdr.getAttributes(),
					   mdr.getUserType(),
					   mdr.getDataType(),
					   mdr.getData());
	}

	public boolean resetData(int key, String path, MetaDataRecord mdr)
			throws MetaBaseException
	{
		return resetData(mbPtr,
						 key,
						 path,
						 mdr.getIdentifier(),
						 mdr.getAttributes(),
						 mdr.getUserType(),
						 mdr.getDataType());
	}

	public void closeKey(int key)
			throws MetaBaseException

	{
		closeKey(mbPtr, key);
	}

	public void release()
			throws MetaBaseException

	{
		// released is set before the native call, so it reads true even when release throws.
		released = true;
		release(mbPtr);
	}

	private static native int create()
			throws MetaBaseException;

	private static native int openKey(int handle,
									 int key,
									 java.lang.String path,
									 int permissions,
									 int timeout)
			throws MetaBaseException;

	private static native java.lang.String enumKeys(int handle,
													int key,
													java.lang.String path,
													int index)
			throws MetaBaseException;

	private static native java.lang.Object enumData(int handle,
													int key,
													java.lang.String path,
													int attributes,
													int userType,
													int dataType,
													int index)
			throws MetaBaseException;

	private static native java.lang.Object getData(int handle,
												   int key,
												   java.lang.String path,
												   int identifier,
												   int attributes,
												   int userType,
												   int dataType)
			throws MetaBaseException;

	private static native boolean setData(int handle,
										  int key,
										  java.lang.String path,
										  int identifier,
										  int attributes,
										  int userType,
										  int dataType,
										  java.lang.Object data)
			throws MetaBaseException;

	private static native boolean resetData(int handle,
											int key,
											java.lang.String path,
											int identifier,
											int attributes,
											int userType,
											int dataType)
			throws MetaBaseException;

	private static native void closeKey(int handle, int key)
			throws MetaBaseException;

	private static native void release(int handle)
			throws MetaBaseException;
}
