import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Keeps named records either in one shared store, indexed by a header record, or in a store of
 * their own named after each record. nameToId and idToName mirror each other and the header.
 */
public final class RecordStorage
{

	/**
	 * The underlying record store. A null value means that each record is kept
	 * in a record store of its own.
	 */
	private final RecordStore store;

	/**
	 * The record name to id mappings.
	 */
	private final Hashtable nameToId;

	/**
	 * The reverse id to name mappings.
	 */
	private final Hashtable idToName;

	/**
	 * This storage's record store header id.
	 */
	private final int headerId;

	/**
	 * Creates a new storage that keeps each record in a record store of its
	 * own.
	 */
	public RecordStorage()
	{
		// In this mode the maps stay null, so indexOf may only be used when a shared store is
		// open.
		this.store = null;
		this.nameToId = null;
		this.idToName = null;
		this.headerId = -1;
	}

	/**
	 * <p>
	 * Creates a new record storage with the specified name.
	 * </p>
	 * 
	 * @param name the name of the record store
	 */
	public RecordStorage(String name) throws IOException
	{
		// Check if we have a valid name
		if (name == null)
		{
			// A null name gives the same per-record mode as the no-argument constructor.
			this.store = null;
			this.nameToId = null;
			this.idToName = null;
			this.headerId = -1;
			return;
		}

		// Open the record store underneath
		try
		{
			this.store = RecordStore.openRecordStore(name, true);
			this.nameToId = new Hashtable();
			this.idToName = new Hashtable();

			// Enumerate all existing records
			RecordEnumeration e = this.store
					.enumerateRecords(null, null, false);
			// The lowest record id is taken as the header, so the header must be the first record
			// added to the store. Starting at Integer.MAX_VALUE lets an empty store be told apart.
			int header = Integer.MAX_VALUE;
			while (e.hasNextElement())
			{
				int id = e.nextRecordId();
				if (id < header)
				{
					header = id;
				}
			}
			e.destroy();

			// Check if we found a header object
			if (header == Integer.MAX_VALUE)
			{
				// Create the index header record
				ByteArrayOutputStream cache = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(cache);

				// Store zero count within the header
				dos.writeInt(0);

				// Create the header in the record store
				byte[] data = cache.toByteArray();
				// A new header holds only a count of 0.
				this.headerId = this.store
						.addRecord(data, 0, data.length);

				// Close the specified streams
				dos.close();
				cache.close();
			}
			else
			{
				// Use this header object
				this.headerId = header;
				// Check if there is any valid stuff to read
				ByteArrayInputStream cache = new ByteArrayInputStream(
						this.store.getRecord(header));
				DataInputStream dis = new DataInputStream(cache);

				// Read in the number of mappings
				int count = dis.readInt();

				// Iterate over each name to id mapping in the index
				for (int i = 0; i < count; i++)
				{
					// Header layout is an int count followed by that many pairs of a UTF name and
					// an int record id. putEntry and delete write the same layout.
					String obj = dis.readUTF();
					int id = dis.readInt();
					Integer val = new Integer(id);
					this.nameToId.put(obj, val);
					this.idToName.put(val, obj);
				}
				dis.close();
			}
		}
		catch (RecordStoreException rse)
		{
			throw new IOException(rse.toString());
		}
	}

	/**
	 * <p>
	 * Returns the record id of the specified name.
	 * </p>
	 * 
	 * @param name the name of the record
	 * @return the record id
	 */
	public final int indexOf(String name)
	{
		// -1 marks an unknown name and is never a valid record id.
		Integer result = (Integer) this.nameToId.get(name);
		if (result != null)
		{
			return result.intValue();
		}
		return -1;
	}

	/**
	 * <p>
	 * Returns all keys in the specified hashtable.
	 * </p>
	 * 
	 * @param table the hashtable
	 * @return the collection of keys within the specified hashtable
	 */
	private Object[] keysOf(Hashtable table)
	{
		// The array is sized before enumerating, so the table must not change during the loop.
		Object[] result = new Object[table.size()];
		int index = 0;

		for (Enumeration e = table.keys(); e.hasMoreElements();)
		{
			result[index++] = e.nextElement();
		}

		return result;
	}

	/**
	 * <p>
	 * Associates the specified name with the given record. The internal header
	 * will be updated.
	 * </p>
	 * 
	 * @param name the name to associate with the record
	 * @param id the index of the record
	 */
	private void putEntry(int id, String name) throws IOException, RecordStoreException
	{
		// Store the item in our internal caches
		Integer ref = new Integer(id);
		// The whole header is rebuilt from nameToId on every call. Its order follows Hashtable
		// enumeration, which reading back does not depend on.
		this.nameToId.put(name, ref);
		this.idToName.put(ref, name);

		// Get a collection of all keys in the hastable
		Object[] keys = this.keysOf(this.nameToId);

		// Serialize the header re-build
		ByteArrayOutputStream cache = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(cache);

		// Write the current number of entries stored
		dos.writeInt(this.nameToId.size());
		// Iterate over all entries stored within the record store
		for (int i = 0; i < keys.length; i++)
		{
			String fn = (String) keys[i];
			Integer write = (Integer) this.nameToId.get(fn);
			dos.writeUTF(fn);
			dos.writeInt(write.intValue());
		}

		// Store the generated updates in our header
		byte[] data = cache.toByteArray();
		this.store.setRecord(this.headerId, data, 0, data.length);

		// Close the specified streams
		dos.close();
		cache.close();
	}

	/**
	 * <p>
	 * Stores the given object in a new record with the specified name.
	 * </p>
	 * 
	 * @param obj the object to store within the record
	 * @param name the name of the record
	 */
	public final void save(Object obj, String name) throws IOException
	{
		// Serialize the object into a byte array
		ByteArrayOutputStream cache = new ByteArrayOutputStream();
		// Passes no section, so store adds a new record and fails if the name is already taken.
		DataOutputStream dos = new DataOutputStream(cache);
		Serializer.write(obj, dos);
		byte[] data = cache.toByteArray();

		// Close the specified streams
		dos.close();
		cache.close();

		// Store the record in our store
		this.store(name, null, data);
	}

	/**
	 * <p>
	 * Stores the given object in the record named by section and renames that
	 * record to the specified name.
	 * </p>
	 * 
	 * @param obj the object to store within the record
	 * @param name the name of the record
	 * @param section the current name of the record to overwrite
	 */
	public final void save(Object obj, String name, String section)
			throws IOException
	{
		// Serialize the object into a byte array
		ByteArrayOutputStream cache = new ByteArrayOutputStream();
		// In per-record mode the section is ignored, and the store named by name is written.
		DataOutputStream dos = new DataOutputStream(cache);
		Serializer.write(obj, dos);
		byte[] data = cache.toByteArray();

		// Close the specified streams
		dos.close();
		cache.close();

		// Store the record in our store
		this.store(name, section, data);
	}

	/**
	 * <p>
	 * Stores the specified byte array under the given name in this record
	 * store.
	 * </p>
	 * 
	 * @param name the name under which tho store the record
	 * @param section the current name of the record to overwrite, or null
	 * @param data the data to store in this the record
	 * @throws IOException if there was an I/O error
	 */
	private void store(String name, String section, byte[] data)
			throws IOException
	{
		try
		{
			// Check if records share one record store
			if (this.store != null)
			{
				// Check if we update a record
				if (section != null)
				{
					// Check if this section is valid
					int id = this.indexOf(section);
					Integer sid = new Integer(id);
					// An unknown section returns without error and writes no data.
					if (id == -1)
					{
						return;
					}
					// Check if there is already a record with this name
					if (this.indexOf(name) != -1
							&& !name.equals(section))
					{
						// Renaming onto another existing name is refused. Keeping the same name
						// just replaces the data.
						throw new IOException(
								"key already used");
					}

					// Re-name this record
					this.nameToId.remove(section);
					this.idToName.remove(sid);

					// Update the specified record by the new data
					this.store.setRecord(id, data, 0, data.length);
					this.putEntry(id, name);
				}
				else
				{
					// Check if there is already a record with this name
					if (this.indexOf(name) != -1)
					{
						throw new IOException("key already used");
					}

					// Store the specified data in a new record
					int id = this.store.addRecord(data, 0, data.length);
					this.putEntry(id, name);
				}
			}
			else
			{
				// Open the specified record store
				RecordStore s = RecordStore.openRecordStore(name, true);

				// Store the byte array in the application database
				int id = -1;
				// In per-record mode each store holds one record. The first record found is
				// overwritten, or one is added when the store is empty.
				RecordEnumeration e = s.enumerateRecords(null, null, false);

				// Fetch the record id of the first record
				if (e.hasNextElement())
				{
					id = e.nextRecordId();
				}
				e.destroy();

				try
				{
					// Check if there was a record
					if (id == -1)
					{
						// Create a new record if not found
						s.addRecord(data, 0, data.length);
					}
					else
					{
						// Update this record with the specified data
						s.setRecord(id, data, 0, data.length);
					}
				}
				finally
				{
					// Close the specified store
					s.closeRecordStore();
				}
			}
		}
		catch (RecordStoreException rse)
		{
			// The failure is logged and then rethrown as an IOException.
			System.out.println("Unable to store object under name ["+ name + "]" + rse);
			throw new IOException(rse.toString());
		}
	}

	/**
	 * <p>
	 * Reads in the object from the specified record using a custom decoder.
	 * </p>
	 * 
	 * @param decoder the decoder used to read the object
	 * @param name the name of the record store
	 * @return the object read in from the underlying store
	 * @throws IOException if there was an I/O error
	 */
	public final Object load(Decoder decoder, String name) throws IOException
	{
		// Read data from this record store
		byte[] data;
		// A missing record ends in an IOException in both modes. In shared mode the name is
		// unknown to the index. In per-record mode the store is missing or empty, and the
		// resulting RecordStoreException is rethrown.
		try
		{
			// Check if records share one record store
			if (this.store != null)
			{
				int index = this.indexOf(name);
				if (index == -1)
				{
					throw new IOException(name + " is unknown");
				}
				data = this.store.getRecord(index);
			}
			else
			{
				// Open the store under which to read the record
				RecordStore s = RecordStore.openRecordStore(name, false);

				// Read the first item from this store
				RecordEnumeration e = s.enumerateRecords(null, null,
						false);

				try
				{
					// Fetch the byte array from this record
					data = e.nextRecord();
				}
				finally
				{
					// Close the specified store
					e.destroy();
					s.closeRecordStore();
				}
			}
		}
		catch (RecordStoreException rse)
		{
			throw new IOException(rse.toString());
		}

		// Deserialize the object from the specified data
		ByteArrayInputStream cache = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(cache);
		return Serializer.read(decoder, dis);
	}

	/**
	 * <p>
	 * Deletes the record with the specified name.
	 * </p>
	 * 
	 * @param name the name of the record store
	 */
	public final void delete(String name) throws IOException
	{
		try
		{
			// Check if each record has a record store of its own
			if (this.store == null)
			{
				// Remove the entire record store
				RecordStore.deleteRecordStore(name);
				return;
			}

			// Ignore invalid references
			if (this.nameToId == null || this.nameToId.isEmpty())
			{
				// With an empty index there is nothing to delete, and the header is left as it is.
				return;
			}

			// Try to fetch the id of the record
			Integer ref = (Integer) this.nameToId.remove(name);

			// Delete the record from the store
			if (ref != null)
			{
				this.idToName.remove(ref);
				this.store.deleteRecord(ref.intValue());
			}

			// Update the header of the storage
			Object[] keys = this.keysOf(this.nameToId);

			// Serialize the header re-build
			ByteArrayOutputStream cache = new ByteArrayOutputStream();
			// The header is rewritten even when the name was unknown, which leaves its contents
			// unchanged.
			DataOutputStream dos = new DataOutputStream(cache);

			// Write the current number of entries stored
			dos.writeInt(this.nameToId.size());

			// Iterate over all entries stored within the record store
			for (int i = 0; i < keys.length; i++)
			{
				String fn = (String) keys[i];
				Integer write = (Integer) this.nameToId.get(fn);
				dos.writeUTF(fn);
				dos.writeInt(write.intValue());
			}

			// Store the generated updates in our header
			byte[] data = cache.toByteArray();
			this.store.setRecord(this.headerId, data, 0, data.length);

			// Close the specified streams
			dos.close();
			cache.close();
		}
		catch (RecordStoreException e)
		{
			throw new IOException(e.toString());
		}
	}

}
