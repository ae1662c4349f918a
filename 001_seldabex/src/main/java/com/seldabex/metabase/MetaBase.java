/*
 * Opens a key in the native metabase and reads values from it. The constructor loads the native
 * library when needed, initialises the native layer, creates an IMSAdminBase and opens a key
 * chosen by the virtual host number; the read methods then query that key. init fills metabases
 * with script map entries keyed by their first comma-separated field. finalize releases the admin
 * object and the native layer once.
 */
package com.seldabex.metabase;

import java.util.Hashtable;
import java.util.StringTokenizer;

public class MetaBase
{
	private String extension = null;
	private String executable = null;
	private String flags = null;
	private String verbs = null;
	private int key = 0;
	private String keyname = null;
	private int virtual = 0;
	private Hashtable virtualHosts = new Hashtable();
	private MetaDataRecord mdr = null;
	private MetaDataRecord mdr2 = null;
	private IMSAdminBase admin = null;
	private String[] entries = null;
	private Hashtable metabases = new Hashtable();
	private boolean didFinal = false;

	public MetaBase()
			throws Throwable, MetaBaseException
	{
		this(0, "");
	}

	/**
	 * virtHost 0 opens the first site's root for reading and a negative value the service key for
	 * reading. A positive n opens "/LM/W3SVC/n/ROOT" for reading and writing and stores n in
	 * virtual; 3 gives "/LM/W3SVC/3/ROOT" with permissions 1 + 2 = 3.
	 */
	public MetaBase(int virtHost, String baseDir)
			throws Throwable, MetaBaseException, UnsatisfiedLinkError
	{
		extension = "empty";
		executable = "empty";
		flags = "empty";
		verbs = "empty";
		try
		{
			// Only this branch loads the library, trying user.dir\lib, then user.dir\..\lib, then
			// baseDir\lib. The last failure is rethrown as a Throwable, which the
			// MetaBaseException handler below does not catch.
			if (virtHost == 0)
			{
				String mbLib = "\\lib\\MetaBase.dll";
				try
				{
					System.out.print("Try loading MetaBase library at: "
									 + System.getProperty("user.dir") + mbLib);
					System.load(System.getProperty("user.dir") + mbLib);
					System.out.println("...OK.");
				}
				catch (Throwable e)
				{
					System.out.println(" ...failed.");
					try
					{
						mbLib = "\\..\\lib\\MetaBase.dll";
						System.out.print("Try loading MetaBase library at: "
										 + System.getProperty("user.dir") + mbLib);
						System.load(System.getProperty("user.dir") + mbLib);
						System.out.println(" ...OK.");
					}
					catch (Throwable t2)
					{
						System.out.println(" ...failed: " + e.getMessage());
						try
						{
							mbLib = "\\lib\\MetaBase.dll";
							System.out.print("Try loading MetaBase library at: " + baseDir + mbLib);
							System.load(baseDir + mbLib);
							System.out.println(" ...OK.");
						}
						catch (Throwable ee)
						{
							System.out.println(" ...failed: " + ee.getMessage());
							throw ee;
						}
					}
				}
				Com.init();
				admin = new IMSAdminBase();
				keyname = "\\LM\\W3SVC\\1\\ROOT";
				// 200 is passed as openKey's timeout argument.
				key = admin.openKey(0, keyname, IMSAdminBase.METADATA_PERMISSION_READ, 200);
			}
			else if (virtHost < 0)
			{
				Com.init();
				admin = new IMSAdminBase();
				keyname = "\\LM\\W3SVC";
				key = admin.openKey(0, keyname, IMSAdminBase.METADATA_PERMISSION_READ, 200);
			}
			else
			{
				Com.init();
				admin = new IMSAdminBase();
				keyname = "/LM/W3SVC/" + virtHost + "/ROOT";
				key = admin.openKey(0, keyname, (IMSAdminBase.METADATA_PERMISSION_READ
												 + IMSAdminBase.METADATA_PERMISSION_WRITE), 200);
				virtual = virtHost;
			}
		}
		catch (MetaBaseException t)
		{
			// The replacement exception carries only the key name, so the native message is
			// dropped.
			throw new MetaBaseException("Error opening MetaBase key: " + keyname);
		}
	}

	/**
	 * Reads the script maps of the key, a String[] of comma-separated entries.
	 */
	public boolean init()
			throws MetaBaseException
	{
		mdr = new MetaDataRecord(MetaDataRecord.MD_SCRIPT_MAPS, MetaDataRecord.METADATA_INHERIT,
								 MetaDataRecord.IIS_MD_UT_FILE, MetaDataRecord.MULTISZ_METADATA);
		try
		{
			entries = (String[]) admin.getData(key, null, mdr);
		}
		catch (MetaBaseException e)
		{
			throw e;
		}
		StringTokenizer st = null;
		// Each entry's first comma-separated field becomes its key, so "a,b,c" is stored under
		// "a". A later entry with the same first field replaces the earlier one, and an empty
		// entry makes nextToken throw NoSuchElementException.
		for (int i = 0; i < entries.length; i++)
		{
			st = new StringTokenizer(entries[i], ",");
			metabases.put(st.nextToken(), entries[i]);
		}
		return true;
	}

	/**
	 * get Virtual Root path, e.g. the physical resource location
	 */

	public String getVRootPath()
			throws MetaBaseException
	{
		int id = MetaDataRecord.MD_VR_PATH;
		int attrs = MetaDataRecord.METADATA_INHERIT;
		int utype = MetaDataRecord.IIS_MD_UT_FILE;
		int dtype = MetaDataRecord.STRING_METADATA;
		// mdr is replaced on every query, so it always holds the record of the last one.
		mdr = new MetaDataRecord(id, attrs, utype, dtype);

		return (String) admin.getData(key, null, mdr);
	}

	/**
	 * get KeyType
	 */

	public String getKeyType()
			throws MetaBaseException
	{
		int id = MetaDataRecord.MD_KEYTYPE;
		int attrs = 0;
		int utype = MetaDataRecord.IIS_MD_UT_SERVER;
		int dtype = MetaDataRecord.STRING_METADATA;
		mdr = new MetaDataRecord(id, attrs, utype, dtype);

		return (String) admin.getData(key, null, mdr);
	}

	/**
	 * finalization phase
	 */

	public void finalize()
			throws MetaBaseException
	{
		// didFinal makes repeated calls do nothing, so the admin object and Com.uninit are
		// released at most once.
		if (!didFinal)
		{
			if (admin != null)
				admin.release();
			Com.uninit();
			didFinal = true;
		}
	}
}
