package com.quanora.cosmos.persistence.sql.migration.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A text file read one line at a time by a for-each loop, so a large export never sits in memory
 * whole. Lines come without their terminators, and the file is closed when the last line is read.
 */
public class BigFile implements Iterable<String>
{
    private BufferedReader reader;

    public BigFile(String filePath) throws IOException
    {
        reader = new BufferedReader(new FileReader(filePath));
    }

    public Iterator<String> iterator()
    {
        return new Iterator<String>()
        {
            private String nextLine = readLine();

            public boolean hasNext()
            {
                return nextLine != null;
            }

            public String next()
            {
                if (nextLine == null)
                {
                    throw new NoSuchElementException();
                }
                String line = nextLine;
                nextLine = readLine();
                return line;
            }

            public void remove()
            {
                throw new UnsupportedOperationException();
            }
        };
    }

    private String readLine()
    {
        try
        {
            String line = reader.readLine();
            if (line == null)
            {
                reader.close();
            }
            return line;
        }
        catch (IOException e)
        {
            throw new RuntimeException(e.getMessage());
        }
    }
}
