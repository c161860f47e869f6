import java.io.IOException;
import java.util.Vector;

public final class ResourceList
{

    /**
     * The resource names themself.
     */
    private static String[] names = new String[]{};

    /**
     * Runs once when the class loads. On an IOException, names stays empty, so nameAt returns
     * "no_face" and indexOf returns -1 for every input.
     */
    static
    {
        try
        {
            // Read in the resource list
            byte[] buffer = ResourceLoader.readBytes(ResourceLoader.resource("/list.dat"));

            // Split the buffer into single names
            Vector<String> buf = new Vector<String>();
            for (int i = 0; i < buffer.length; )
            {
                // Look for the next line
                int k = i;
                while (k < buffer.length && buffer[k] != '\n')
                {
                    k++;
                }
                // An empty line ends the list
                if (k == i)
                {
                    // Only an empty line publishes the names. Data "a\nb\n\n" yields two names,
                    // but "a\nb\n" leaves names empty because no empty line is ever reached.
                    ResourceList.names = new String[buf.size()];
                    buf.copyInto(ResourceList.names);
                    break;
                }

                // Convert the name
                byte[] line = new byte[k - i];
                System.arraycopy(buffer, i, line, 0, line.length);
                // Bytes are decoded with the platform default charset, and a "\r" before the "\n"
                // stays part of the name.
                buf.addElement(new String(line));

                // Jump to the next line
                i = k + 1;
            }
        } catch (IOException ioe)
        {
            // Just ignore any exception
        }
    }

    /**
     * <p>
     * Returns the name at the specified index.
     * </p>
     *
     * @param index  the index of the name
     * @return     the name at this index
     */
    public static String nameAt(int index)
    {
        // An out-of-range index returns "no_face" instead of throwing.
        if (index < 0 || index >= ResourceList.names.length)
        {
            return "no_face";
        }
        return ResourceList.names[index];
    }

    /**
     * <p>
     * Returns the index of the specified name.
     * </p>
     *
     * @param name  the name of the face
     * @return    the index of this name
     */
    public static int indexOf(String name)
    {
        // Linear search that returns the first match. A null name never matches and gives -1.
        for (int i = 0; i < names.length; i++)
        {
            if (names[i].equals(name))
            {
                return i;
            }
        }

        return -1;
    }

}
